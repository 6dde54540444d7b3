package org.telegram.ui.holder;

import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.vellalix.hilamg.R;

import java.io.File;

import org.telegram.ui.Adapters.CommonAdapter;

/**
 * One tile of the moment's photo grid. The item is the photo's path; an empty path is the "add"
 * tile. ivPhoto and ivDelete carry the path as their tag and pass their clicks on.
 */
public class PhotoHolder extends CommonAdapter.CommonHolder<String> {

    private final ImageView ivPhoto;
    private final View ivDelete;

    public PhotoHolder(ViewGroup parent, View.OnClickListener listener) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_moment_photo, parent, false));
        ivPhoto = itemView.findViewById(R.id.ivPhoto);
        ivDelete = itemView.findViewById(R.id.ivDelete);
        ivPhoto.setOnClickListener(listener);
        ivDelete.setOnClickListener(listener);
    }

    @Override
    public void bind(String path) {
        ivPhoto.setTag(path);
        ivDelete.setTag(path);
        if (TextUtils.isEmpty(path)) {
            Glide.with(ivPhoto).clear(ivPhoto);
            ivPhoto.setImageResource(R.drawable.ic_baseline_add_box_24);
            ivDelete.setVisibility(View.GONE);
        } else {
            Glide.with(ivPhoto).load(Uri.fromFile(new File(path))).placeholder(R.drawable.shape_gray_d8d8d8_radius4).centerCrop().into(ivPhoto);
            ivDelete.setVisibility(View.VISIBLE);
        }
    }
}
