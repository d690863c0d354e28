/*
 * Shows a one-time overlay hint whose pointer and background are placed from x, y and height
 * values passed as arguments. onCreateView reads these values, hides the hint layout and tints the
 * action bar with the hint color. onActivityCreated waits for the first global layout of the
 * pointer view, because its width and the action bar height are only known then. At that point it
 * records in shared preferences that the hint was shown, positions and sizes the parts, and makes
 * the layout visible. A click on the layout restores the normal action bar color and removes the
 * fragment.
 */
package net.brasaro.carhire.fragment;

import android.app.ActionBar;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import net.brasaro.carhire.R;
import net.brasaro.carhire.widget.TextView;

public class HintFragment extends BaseFragment implements View.OnClickListener {

    private View hintPointerView;
    private View pointerView;
    private View hintBackground;
    public RelativeLayout hintLayout;
    private TextView hintTitleView;
    private TextView hintContentView;
    private int anchorX;
    private int anchorY;
    private int hintHeight;

    /**
     * x is the horizontal anchor for the pointer, y is the vertical screen position where the
     * background should end, and height is applied to the hint pointer view.
     */
    public static final HintFragment newInstance(int x, int y, int height) {
        HintFragment hintFragment = new HintFragment();
        Bundle bundle = new Bundle(2);
        bundle.putInt("BUNDLE_HINT_X", x);
        bundle.putInt("BUNDLE_HING_Y", y);
        bundle.putInt("BUNDLE_HING_HEIGHT", height);
        hintFragment.setArguments(bundle);
        return hintFragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // Kept in a final local so the anonymous layout listener can reach this fragment's views.
        final HintFragment hintFragment = this;
        pointerView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public final void onGlobalLayout() {
                        // removeOnGlobalLayoutListener exists only from API 16; older devices use
                        // the deprecated removeGlobalOnLayoutListener. Removing the listener makes
                        // the body run only for the first layout pass.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            hintFragment.pointerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            hintFragment.pointerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }

                        // set preference that hint was displayed once
                        SharedPreferences preferences = getActivity().getSharedPreferences("hintBundles", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferences.edit();
                        // The flag is stored under "newLocationHint" in the private "hintBundles"
                        // preferences as soon as the hint is laid out, not when it is dismissed;
                        // commit writes it synchronously.
                        editor.putBoolean("newLocationHint", true);
                        editor.commit();


                        // set hint pointer coordinates
                        ViewGroup.MarginLayoutParams pointerParams = (ViewGroup.MarginLayoutParams) hintFragment.pointerView.getLayoutParams();
                        // Shifts the pointer left by a quarter of its measured width from the
                        // anchor. For example, with anchorX 200 and width 40 the left margin is
                        // 190.
                        pointerParams.leftMargin = anchorX - hintFragment.pointerView.getWidth() / 4;
                        hintFragment.pointerView.setLayoutParams(pointerParams);

                        // show hint layout
                        hintFragment.hintLayout.setVisibility(View.VISIBLE);

                        //set proper height of background to take into account actionbar height
                        // and status bar height
                        int statusBarHeight = 0;
                        // getIdentifier returns 0 when the platform has no such dimension, and in
                        // that case the status bar height stays 0.
                        int resourceId = getResources().getIdentifier("status_bar_height",
                                "dimen", "android");
                        if (resourceId > 0) {
                            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
                        }

                        ViewGroup.MarginLayoutParams backgroundParams = (ViewGroup.MarginLayoutParams) hintBackground.getLayoutParams();
                        // The background ends at the anchor measured from the top of the screen,
                        // minus the action bar and status bar above the content. For example, 300
                        // - 112 - 48 gives a height of 140 pixels.
                        backgroundParams.height = anchorY - getActionBar().getHeight() - statusBarHeight;

                        // show hint layout
                        hintFragment.hintLayout.setVisibility(View.VISIBLE);

                        // set hint pointer height
                        ViewGroup.LayoutParams hintPointerParams = hintFragment.hintPointerView.getLayoutParams();
                        hintPointerParams.height = hintHeight;
                        hintFragment.hintPointerView.setLayoutParams(hintPointerParams);
                    }
                });
    }

    @Override
    public void onClick(View v) {

        // change color of action bar
        ActionBar bar = getActionBar();
        // Puts back the normal action bar color that onCreateView replaced with the hint color.
        bar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.background_actionbar)));
        bar.setDisplayShowTitleEnabled(false);
        bar.setDisplayShowTitleEnabled(true);

        // Removal goes through the activity's fragment manager, so the hint disappears after a
        // single tap.
        getActivity().getFragmentManager().beginTransaction().remove(this).commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.a_hint, container, false);
        anchorX = getArguments().getInt("BUNDLE_HINT_X");
        anchorY = getArguments().getInt("BUNDLE_HING_Y");
        hintHeight = getArguments().getInt("BUNDLE_HING_HEIGHT");

        hintLayout = (RelativeLayout) view.findViewById(R.id.hintLayout);
        // Stays hidden until the layout listener has positioned the pointer and sized the
        // background.
        hintLayout.setVisibility(View.GONE);
        hintLayout.setOnClickListener(this);
        hintBackground = view.findViewById(R.id.hintBgTop);
        hintTitleView = (TextView) view.findViewById(R.id.hintTitle);
        hintContentView = (TextView) view.findViewById(R.id.hintContent);
        hintPointerView = view.findViewById(R.id.hintPointer);
        pointerView = view.findViewById(R.id.pointer);

        // change color of action bar
        ActionBar bar = getActionBar();
        // Tints the action bar while the hint is shown; onClick switches the color back.
        bar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.background_actionbar_hint)));

        hintTitleView.setTranslatedText();
        hintContentView.setTranslatedText();

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected void applyTranslation() {
    }

    @Override
    protected String getTranslatedTextForActionBar() {
        return null;
    }

    @Override
    protected void setupTabletLayout() {
    }
}
