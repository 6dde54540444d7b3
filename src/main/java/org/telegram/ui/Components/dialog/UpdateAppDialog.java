/*
 * Update prompt that shows the version and notes from a TL_help_appUpdate, then either postpones
 * or downloads the package and hands it to the system installer. A plain thread writes progress,
 * currentLength and totalLength into fields and posts DOWN_UPDATE, DOWN_OVER or DOWN_FAIL to
 * mHandler, which reads them. The hosting activity must forward onRequestPermissionsResult and
 * onActivityResult, since the storage grant and the return from the unknown-sources screen both
 * resume the flow there. Before install, the file's package name and signatures are checked
 * against this app's; after the installer starts, the process ends.
 */
package org.telegram.ui.Components.dialog;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.vellalix.hilamg.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.Arrays;

import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.support.util.ToastUtil;
import org.telegram.tgnet.TLRPC;

public class UpdateAppDialog  extends Dialog{

    private Activity mContext;
    private TextView mTvTitle;
    private TextView mTvVersion;
    private TextView mTvContent;
    private LinearLayout mLlButton;
    private TextView mTvCancel;
    private TextView mTvUpdateNow;
    private TLRPC.TL_help_appUpdate appUpdate;

    private int progress;
    private LinearLayout mLlProgress;
    private ProgressBar mPbProgress;
    private TextView mTvProgress;
    /**
     * Used only when the dialog is built without an update; onCreate replaces it with
     * appUpdate.url.
     */
    private String apkUrl = "http://gdown.baidu.com/data/wisegame/55dc62995fe9ba82/jinritoutiao_448.apk";
    private File mApkFile;
    private boolean interceptFlag=false;

    private static final int DOWN_UPDATE = 1;
    private static final int DOWN_OVER = 2;
    private static final int DOWN_FAIL = 3;
    private int totalLength = 0;
    private int currentLength=0;
    private DownloadManager mDownloadManager;
    private long mReqId;
    /**
     * Request code that onActivityResult matches to spot the return from the install-sources
     * settings screen.
     */
    private int REQUEST_CODE_APP_INSTALL = 10001;

    /**
     * The no-argument constructor binds it to the looper of the thread that builds the dialog; the
     * view updates below need that to be the main thread.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWN_UPDATE:
                    // For example, 512 of 2048 bytes shows progress 25 and the text "512B/2.0KB".
                    mPbProgress.setProgress(progress);
                    mTvProgress.setText(getNetFileSize(currentLength)+"/"+getNetFileSize(totalLength));
                    break;
                case DOWN_OVER:
                    // From Android O the app needs the install-unknown-apps grant; without it the
                    // settings screen opens, and its result posts DOWN_OVER again, so this check
                    // runs again on return.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        if (!isHasInstallPermissionWithO(mContext)) {
                            startInstallPermissionSettingActivity(mContext);
                        }else {
                            //安装应用
                            installApk();
                        }
                    } else {
                        //安装应用
                        installApk();
                    }
                    break;
                case DOWN_FAIL:
                    // The buttons come back, so the update can be tried again.
                    ToastUtil.show(LocaleController.getString("NetworkError", R.string.NetworkError));
                    mLlProgress.setVisibility(View.GONE);
                    mLlButton.setVisibility(View.VISIBLE);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    public UpdateAppDialog(Activity context, TLRPC.TL_help_appUpdate update) {
        super(context, R.style.common_dialog_no_frame);
        mContext = context;
        appUpdate = update;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_app_update);
        mTvTitle = findViewById(R.id.tv_title);
        mTvTitle.setText(LocaleController.getString("NewVersionFound",R.string.NewVersionFound));
        mTvVersion = findViewById(R.id.tv_version);
        mTvContent = findViewById(R.id.tv_content);
        mLlButton = findViewById(R.id.ll_button);
        mTvCancel = findViewById(R.id.tv_cancel);
        mTvCancel.setText(LocaleController.getString("NextReminder",R.string.NextReminder));
        mTvUpdateNow = findViewById(R.id.tv_update_now);
        mTvUpdateNow.setText(LocaleController.getString("UpdateImmediately",R.string.UpdateImmediately));

        mLlProgress = findViewById(R.id.ll_progress);
        mPbProgress = findViewById(R.id.pb_progress);
        mTvProgress = findViewById(R.id.tv_progress);

        if(appUpdate != null){
            mTvVersion.setText(appUpdate.version);
            mTvContent.setText(appUpdate.text);
            // ForceUpdate 0 keeps the postpone button; any other value hides it, so only the
            // update button remains.
            if(appUpdate.ForceUpdate == 0){
                mTvCancel.setVisibility(View.VISIBLE);
            }else{
                mTvCancel.setVisibility(View.GONE);
            }
            apkUrl = appUpdate.url;
        }
        init();
    }

    private void init() {
        mTvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Postponing sets ApplicationLoader.isNoPrompt before closing; the dialog itself
                // does nothing more with that flag.
                ApplicationLoader.isNoPrompt = true;
                dismiss();
            }
        });

        mTvUpdateNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Above Lollipop the storage grant is checked first; if it is missing, read and
                // write are both requested with code 10002 and the download waits for
                // onRequestPermissionsResult.
                if(android.os.Build.VERSION.SDK_INT>Build.VERSION_CODES.LOLLIPOP){
                    if(ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ){
                        ActivityCompat.requestPermissions(mContext,new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE},10002);
                    }else {
                        mLlButton.setVisibility(View.GONE);
                        mLlProgress.setVisibility(View.VISIBLE);
                        downloadApk();
                    }
                }else{
                    mLlButton.setVisibility(View.GONE);
                    mLlProgress.setVisibility(View.VISIBLE);
                    downloadApk();
                }
            }
        });
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void startInstallPermissionSettingActivity(Context context) {
        if (context == null) {
            return;
        }
        // Opens the per-app unknown-sources screen for this package; context must be an Activity,
        // since it is cast to start that screen for a result.
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
        Uri packageURI = Uri.parse("package:" + context.getPackageName());
        intent.setData(packageURI);
        ((Activity) context).startActivityForResult(intent, REQUEST_CODE_APP_INSTALL);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == REQUEST_CODE_APP_INSTALL) {
            // Any return from that screen, whatever the resultCode, retries the install step
            // through the handler.
            mHandler.sendEmptyMessage(DOWN_OVER);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        switch (requestCode) {
            case 10002: // 自己定义的code
                // Only the first grant result is checked, which is the read permission in the
                // order requested.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) { // 权限被用户同意
                    mLlButton.setVisibility(View.GONE);
                    mLlProgress.setVisibility(View.VISIBLE);
                    downloadApk();
                } else {// 权限被用户拒绝
                    ToastUtil.show("请允许读写权限");
                }
                break;
        }
    }

    /**
     * 是否有安装应用权限
     *
     * @return 是否
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private boolean isHasInstallPermissionWithO(Context context) {
        if (context == null) {
            return false;
        }
        return context.getPackageManager().canRequestPackageInstalls();
    }

    /**
     * 转换文件大小
     */
    public static String getNetFileSize(long fileLength) {
        DecimalFormat df = new DecimalFormat("###.0");
        StringBuffer fileSize = new StringBuffer();
        if (fileLength >= 1024 * 1024 * 1024) {
            fileSize.append(df.format(fileLength / (1024.0 * 1024.0 * 1024.0)) + "GB");
        } else if (fileLength >= 1024 * 1024) {
            fileSize.append(df.format(fileLength / (1024.0 * 1024.0)) + "MB");
        } else if (fileLength >= 1024) {
            fileSize.append(df.format(fileLength / 1024.0) + "KB");
        } else if (fileLength < 1024) {
            if (fileLength <= 0) {
                fileSize.append("0B");
            } else {
                fileSize.append((int) fileLength + "B");
            }
        }
        return fileSize.toString();
    }

    public void downloadApk(){
        // The file sits in the app-specific external files directory, in a subfolder named by the
        // data directory path, as hilamg.apk; an existing file is reused and the download
        // overwrites it.
        File rootFile = mContext.getExternalFilesDir(Environment.getDataDirectory().getAbsolutePath());
        mApkFile = new File(rootFile.getAbsolutePath(), "hilamg.apk");
        if(!mApkFile.exists()){
            try {
                mApkFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // The network work runs on a new thread, so this call returns at once.
        new Thread(mDownApkRunnable).start();

    }

    private Runnable mDownApkRunnable=new Runnable() {
        @Override
        public void run() {
            HttpURLConnection conn = null;
            InputStream is = null;
            FileOutputStream fos = null;
            try {
                URL url = new URL(apkUrl);
                conn = (HttpURLConnection)url.openConnection();
                conn.connect();

                // totalLength feeds the size text that DOWN_UPDATE shows.
                int length = conn.getContentLength();
                totalLength = length;
                // An error status throws here, and the failure is shown.
                is = conn.getInputStream();
                fos = new FileOutputStream(mApkFile);
                int count = 0;
                byte[] buf = new byte[1024];
                // Each pass reads up to 1 KB, updates the counters and posts DOWN_UPDATE; a read
                // of zero or less ends the loop with DOWN_OVER before anything is written, and the
                // loop also stops once interceptFlag is true.
                do {
                    int numread = is.read(buf);
                    if (numread > 0) {
                        count += numread;
                    }
                    currentLength = count;
                    // Float division keeps the ratio from truncating to 0 before completion: 300
                    // of 1200 bytes gives 25.
                    progress = (int) (((float) count / length) * 100);
                    //更新进度
                    mHandler.sendEmptyMessage(DOWN_UPDATE);
                    if (numread <= 0) {
                        //下载完成通知安装
                        mHandler.sendEmptyMessage(DOWN_OVER);
                        break;
                    }
                    fos.write(buf, 0, numread);
                } while (!interceptFlag);
            } catch (Exception e) {
                e.printStackTrace();
                mHandler.sendEmptyMessage(DOWN_FAIL);
            } finally {
                try {
                    if (fos != null) {
                        fos.close();
                    }
                    if (is != null) {
                        is.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
    };

    /**
     * True only when the archive parses, carries signatures and names this app's package, and its
     * signature array equals this app's in order and content; any exception counts as false.
     */
    private boolean isSignedLikeThisApp(File apk) {
        try {
            PackageManager pm = mContext.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || !mContext.getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo own = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
            return own.signatures != null && Arrays.equals(own.signatures, archive.signatures);
        } catch (Exception e) {
            return false;
        }
    }

    private void installApk(){
        // The signature check comes before the install; a missing or mismatched file only shows a
        // toast and leaves the dialog as it is.
        if (mApkFile == null || !isSignedLikeThisApp(mApkFile)) {
            ToastUtil.show("安装包校验失败");
            return;
        }
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        Uri uri = null;
        // Before Android N a file URI is passed directly; from N on, the file goes through the
        // FileProvider with the package name plus ".provider" as authority, and the read grant
        // lets the installer open it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            uri = Uri.fromFile(mApkFile);
        } else {//7.0
            uri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".provider", mApkFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        intent.setDataAndType(uri,"application/vnd.android.package-archive");
        mContext.startActivity(intent);

        // Half a second after the installer starts, the process is killed and the VM exits.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            }
        },500);
    }

}
