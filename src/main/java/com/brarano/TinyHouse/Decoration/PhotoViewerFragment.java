/*
 * newInstance puts the photo's asset path, title, caption and caption visibility into the
 * fragment's arguments and keeps the shared FragmentHelper in a plain field. onCreateView fills
 * the page from those arguments, tags the photo view with its path and asks the helper's image
 * loader to decode the photo at screen size into that view. setCaptionVisibility records the new
 * state in the arguments and shows or hides the caption area of a page whose view exists.
 */
package com.brarano.TinyHouse.Decoration;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One page of a gallery: a photo from the app's assets with its title and caption.
 */
public class PhotoViewerFragment extends Fragment {
    private static final String ARG_ASSET_PATH = "asset_path";
    private static final String ARG_TITLE = "title";
    private static final String ARG_CAPTION = "caption";
    private static final String ARG_CAPTIONS_VISIBLE = "captions_visible";

    private FragmentHelper helper;
    private View captionArea;

    public static PhotoViewerFragment newInstance(String assetPath, String title, String caption,
                                                  boolean captionsVisible, FragmentHelper helper) {
        PhotoViewerFragment fragment = new PhotoViewerFragment();
        Bundle args = new Bundle();
        args.putString(ARG_ASSET_PATH, assetPath);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_CAPTION, caption);
        args.putBoolean(ARG_CAPTIONS_VISIBLE, captionsVisible);
        fragment.setArguments(args);
        // The helper is not in the arguments, so it is lost when the system recreates the
        // fragment; onCreateView then makes a new one.
        fragment.helper = helper;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        View view = inflater.inflate(R.layout.photo_viewer_page, container, false);
        ((TextView) view.findViewById(R.id.photo_title)).setText(args.getString(ARG_TITLE));
        ((TextView) view.findViewById(R.id.photo_caption)).setText(args.getString(ARG_CAPTION));
        captionArea = view.findViewById(R.id.caption_area);
        captionArea.setVisibility(args.getBoolean(ARG_CAPTIONS_VISIBLE) ? View.VISIBLE : View.GONE);

        String assetPath = args.getString(ARG_ASSET_PATH);
        ImageView photo = (ImageView) view.findViewById(R.id.photo);
        photo.setTag(assetPath);
        if (helper == null) {
            // A page that the pager restored after the activity was recreated
            helper = FragmentHelper.getInstance(getActivity());
        }
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // The display's width and height are the requested size, so the photo is decoded sampled
        // to about screen resolution.
        helper.imageLoader.load(assetPath, metrics.widthPixels, metrics.heightPixels,
                new ImageTagTarget(photo, assetPath));
        // Long-pressing the photo opens the activity's context menu.
        getActivity().registerForContextMenu(photo);
        return view;
    }

    /**
     * Shows or hides the title and caption, fading them when animated.
     */
    public void setCaptionVisibility(boolean visible, boolean animated) {
        // Written to the arguments first, so a view created later, such as after the page is
        // recreated, starts in the new state.
        getArguments().putBoolean(ARG_CAPTIONS_VISIBLE, visible);
        // Nothing more is done when the page has no view yet or the caption area is already in the
        // requested state.
        if (captionArea == null || (captionArea.getVisibility() == View.VISIBLE) == visible) {
            return;
        }
        captionArea.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (animated) {
            AlphaAnimation fade = visible ? new AlphaAnimation(0f, 1f) : new AlphaAnimation(1f, 0f);
            fade.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
            captionArea.startAnimation(fade);
        }
    }
}
