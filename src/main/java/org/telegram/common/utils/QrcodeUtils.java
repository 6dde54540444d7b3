package org.telegram.common.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

/**
 * 二维码生成
 * <TIP>
 * {@link #createQRCodeBitmap(String, int, int, String, String, String, int, int, Bitmap, float)}
 * 一些默认的属性：
 * 1.误差校正 :  ZXing提供了4个等级的容错,分别是：
 *  * L (7%)、
 *  * M (15%)、
 *  * Q (25%)、
 *  * H (30%),  H最高。
 * 3.margin - 边界距离
 * </TIP>
 */
public class QrcodeUtils {

    /**
     * 生成二维码Bitmap
     *
     * @param content    二维码文字内容和跳转地址
     * @param centerLogo 二维码中心Logo图片(传null时不添加Logo)
     * @return 位图
     */
    public static Bitmap createQRCodeBitmap(String content, Bitmap centerLogo) {
        // Defaults: 800×800, UTF-8, level H (the highest, leaving the most room for a covering
        // logo), margin 0, logo at 0.1 of the code's size.
        return createQRCodeBitmap(content, 800, 800, "utf-8",
                "H", "0", Color.BLACK, Color.WHITE, centerLogo, 0.1F);
    }

    /**
     * 生成二维码Bitmap
     * <TIP>
     * 误差校正 : ZXing提供了4个等级的容错,分别是：
     * * L (7%)、
     * * M (15%)、
     * * Q (25%)、
     * * H (30%),  H最高
     * </TIP>
     *
     * @param content                字符串内容和跳转地址
     * @param width                  生成位图宽度
     * @param height                 生成位图高度
     * @param character_set          编码方式
     * @param error_correction       误差校正
     * @param margin                 二维码图片边框白边距离
     * @param color_black            有像素点处的颜色
     * @param color_white            无像素点处的颜色
     * @param centerLogo             二维码中心Logo图片
     * @param centerLogo_scale_ratio 中心Logo缩放比例
     * @return 位图
     */
    public static Bitmap createQRCodeBitmap(String content, int width, int height,
                                            String character_set, String error_correction, String margin,
                                            int color_black, int color_white,
                                            Bitmap centerLogo, float centerLogo_scale_ratio) {
        /** 1.参数合法性判断 */
        if (TextUtils.isEmpty(content)) { // 字符串内容判空
            return null;
        }
        // Negative sizes are rejected, while zero is let through.
        if (width < 0 || height < 0) { // 宽和高都需要>=0
            return null;
        }

        try {
            /** 2.设置二维码相关配置,生成BitMatrix(位矩阵)对象 */
            Hashtable<EncodeHintType, String> hst = new Hashtable<>();
            /* 字符转码格式设置 */
            if (!TextUtils.isEmpty(character_set)) {
                hst.put(EncodeHintType.CHARACTER_SET, character_set);
            }
            /* 误差校正 */
            if (!TextUtils.isEmpty(error_correction)) {
                // The level and the margin are passed as strings, e.g. "H" and "0", not as ZXing
                // enum or integer values.
                hst.put(EncodeHintType.ERROR_CORRECTION, error_correction);
            }
            /* 二维码图片边框白边距离 */
            if (!TextUtils.isEmpty(margin)) {
                hst.put(EncodeHintType.MARGIN, margin);
            }
            /* 生成二维码矩阵信息 */
            QRCodeWriter writer = new QRCodeWriter();
            // The matrix is produced at the requested width and height, so its x,y line up
            // one-to-one with the pixels below.
            BitMatrix matrix = writer.encode(content, BarcodeFormat.QR_CODE, width, height, hst);

            /** 3.将BitMatrix(位矩阵)对象转成bitmap对象 */
            int[] pixels = new int[width * height]; // 像素点数组
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (matrix.get(x, y)) { // 如果BitMatrix(位矩阵)对应位有像素点，则设置为color_black
                        // Row-major index y*width+x, the layout setPixels expects with a stride of
                        // width.
                        pixels[y * width + x] = color_black;
                    } else { // 如果BitMatrix(位矩阵)对应位没有像素点，则设置为color_white
                        pixels[y * width + x] = color_white;
                    }
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888); // 获得bitmap对象
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height); // pixels[]像素点数组 拷贝到bitmap对象

            /** 4.在中心添加logo图片 */
            if (centerLogo != null) {
                bitmap = addLogo(bitmap, centerLogo, centerLogo_scale_ratio);
            }

            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 在二维码中间添加Logo图案
     *
     * @param qrBitmap     二维码Bitmap
     * @param logoBitmap   Logo图标
     * @param scaleRatioOf 缩放比例
     * @return 新的二维码Bitmap
     */
    private static Bitmap addLogo(Bitmap qrBitmap, Bitmap logoBitmap, float scaleRatioOf) {
        if (qrBitmap == null) { // 二维码Bitmap
            return null;
        }
        if (logoBitmap == null) { // Logo图标
            return qrBitmap;
        }
        // 缩放比例
        float scaleRatio = 0.2f;
        // A ratio outside 0..1 falls back to 0.2.
        if (scaleRatioOf >= 0 && scaleRatioOf <= 1) {
            scaleRatio = scaleRatioOf;
        }

        // Bitmap图片宽高
        int qrBitmap_width = qrBitmap.getWidth();
        int qrBitmap_height = qrBitmap.getHeight();
        int logoBitmap_width = logoBitmap.getWidth();
        int logoBitmap_height = logoBitmap.getHeight();

        // 创建二维码Bitmap的画布
        Bitmap qrcodeBitmap = Bitmap.createBitmap(qrBitmap_width, qrBitmap_height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(qrcodeBitmap);

        /** 开始绘画 */
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);

        // 在qrBitmap图标下面画上二维码
        canvas.drawBitmap(qrBitmap, 0, 0, null);

        // 在二维码中间画上一个白色矩形
        int x_middle = qrBitmap_width / 2;
        int y_middle = qrBitmap_height / 2;
        // The white backing is half the logo's own size in each direction, whatever the scale
        // ratio. E.g. a 200×200 logo gets a 100×100 square.
        canvas.drawRect(new Rect(x_middle - logoBitmap_width / 4, y_middle - logoBitmap_height / 4,
                x_middle + logoBitmap_width / 4, y_middle + logoBitmap_height / 4), paint);

        // 在矩形中间画上logo
        canvas.scale(qrBitmap_width * scaleRatio / logoBitmap_width,
                qrBitmap_height * scaleRatio / logoBitmap_height,
                x_middle, y_middle);
        // The logo is placed centred at its native size; the scale set just before shrinks it
        // about the centre.
        canvas.drawBitmap(logoBitmap, x_middle - logoBitmap_width / 2, y_middle - logoBitmap_height / 2, null);
        return qrcodeBitmap;
    }

}
