/*
 * One page of a store's image gallery, built without a layout: an ImageView showing the
 * StoreDetail.Attachment under "ATTACHMENT", with the attachment's description as its content
 * description.
 */
package re.touchwa.saporedimare.fragment.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import re.touchwa.saporedimare.common.TWRMainFragment;
import re.touchwa.saporedimare.model.StoreDetail;

/**
 * One page of a store's images: the attachment passed under "ATTACHMENT".
 */
public class StoreAttachmentFragment extends TWRMainFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        StoreDetail.Attachment attachment = (StoreDetail.Attachment) getArguments().getSerializable("ATTACHMENT");
        // CENTER_CROP fills the page and crops any overflow instead of leaving borders.
        ImageView imageView = new ImageView(getActivity());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Lets accessibility services read the attachment's description for the image.
        imageView.setContentDescription(attachment.getDescription());
        setImageFromCacheOrLoad(imageView, attachment.getUrl());
        return imageView;
    }
}
