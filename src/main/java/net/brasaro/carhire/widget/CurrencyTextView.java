package net.brasaro.carhire.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.RectF;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.util.TypedValue;

/**
 * Text view that auto adjusts text size to fit within the view.
 */
public class CurrencyTextView extends TextView {

    //	Minimum text size for this text view
    private float minTextSize;

    //	Maximum text size used in the size search
    private float textSize;

    //	Maximum number of lines, -1 for no limit
    private int maxLines;

    /** The void space in view where the text has to fit. */
    private final RectF availableSpace = new RectF();

    /** Cached available width. */
    private int availableWidth;

    /** Cached sizes for text. */
    private final SparseIntArray textSizeCache = new SparseIntArray();

    /** Line spacing multiplier. */
    private float lineSpacingMult = 1.0f;

    /** Additional line spacing. */
    private float lineSpacingAdd = 0.0f;

    /** Size tester object used in computations. */
    private final SizeTester sizeTester;

    /** Config to eventually enable size cache. */
    private boolean enableSizeCache = true;

    /** Initialized flag. This class should be initialized just after calling parent constructor. */
    private boolean initialized = false;



    //------------------------------------------------------------------------------------------
    //  Constructors
    //------------------------------------------------------------------------------------------

    /**
     * Constructor, see {@link TextView#TextView(Context)}.
     */
    public CurrencyTextView(Context context) {

        this(context, null, 0);
    }

    /**
     * Constructor, see {@link TextView#TextView(Context, AttributeSet)}.
     */
    public CurrencyTextView(Context context, AttributeSet attrs) {

        this(context, attrs, 0);
    }

    /**
     * Constructor, see
     * {@link TextView#TextView(Context, AttributeSet, int)}.
     */
    public CurrencyTextView(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);

        //	Default minimum size
        minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics());

        //	Current text size
        textSize = getTextSize();

        // maxLines has no field initializer, so a value stored by the overridden line setters
        // while the parent constructor runs survives. A value of 0 means none was stored, and it
        // becomes -1, meaning no line limit.
        if (maxLines == 0) {

            // no value was assigned during construction
            maxLines = -1;
        }

        // prepare size tester:
        sizeTester = new SizeTester(this, new TextPaint(getPaint()));

        // autoSizeText does nothing until this flag is set. Calls made from the parent constructor
        // happen before sizeTester exists.
        initialized = true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getMaxLines() {

        return maxLines;
    }





    //------------------------------------------------------------------------------------------
    //  Implementation Helpers
    //------------------------------------------------------------------------------------------

    /**
     *  Try to find optimal size for text cell.
     */
    private static int binarySearchSize(final int start, final int end, final SizeTester sizeTester, final RectF availableSpace) {

        // Candidate sizes run from start to end - 1 in pixels, so end itself is never tested.
        // onTestSize returns a negative value when a size fits and a positive value when it is too
        // big.
        int lastBest = start;
        int lo = start;
        int hi = end - 1;
        int mid;
        int midValCmp;

        while (lo <= hi) {

            // The unsigned shift keeps the midpoint correct even if lo + hi overflows int.
            mid = (lo + hi) >>> 1;
            midValCmp = sizeTester.onTestSize(mid, availableSpace);

            if (midValCmp < 0) {

                lastBest = lo;
                lo = mid + 1;
            }
            else if (midValCmp > 0) {

                hi = mid - 1;
                lastBest = hi;
            }
            else {

                return mid;
            }

        }

        // Make sure to return last best.
        // This is what should always be returned
        return lastBest;
    }

    /**
     *  Compute text size for current widget.
     */
    private void autoSizeText() {

        if(initialized) {

            // Both bounds are truncated to whole pixels. For example, 24.75f becomes 24.
            int minSize = (int) minTextSize;
            int maxSize = (int) textSize;

            int textHeight = getMeasuredHeight() - getCompoundPaddingBottom() - getCompoundPaddingTop();

            availableWidth = getMeasuredWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();

            // Before the first measure the width is 0, so the size is only adjusted once a
            // positive content width is known.
            if (availableWidth <= 0) return;

            availableSpace.right = availableWidth;
            availableSpace.bottom = textHeight;

            // This calls the parent setter directly. The overrides here would replace textSize,
            // which is the search's upper bound, and clear the cache.
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, efficientTextSizeSearch(minSize, maxSize, sizeTester, availableSpace));
        }

    }

    /**
     * Enables or disables size caching, enabling it will improve performance
     * where you are animating a value inside TextView. This stores the font
     * size against getText().length() Be careful though while enabling it as 0
     * takes more space than 1 on some fonts and so on.
     *
     * @param enable
     *            enable font size caching
     */
    public void setEnableSizeCache(boolean enable) {

        enableSizeCache = enable;
        textSizeCache.clear();
        autoSizeText();
    }

    /**
     * Performs a binary search to find the largest text size that will still fit within the size available to this
     * view.
     */
    private int efficientTextSizeSearch(final int start, final int end, final SizeTester sizeTester, final RectF availableSpace) {

        if (!enableSizeCache) {

            return binarySearchSize(start, end, sizeTester, availableSpace);
        }

        String text = getText().toString();
        // The cache key is only the text length, so texts of equal length share one size even when
        // their glyph widths differ.
        int key = text == null ? 0 : text.length();

        int size = textSizeCache.get(key);
        // SparseIntArray returns 0 for a missing key, so a cached size of 0 cannot be told apart
        // from a miss and is searched again.
        if (size != 0) {

            return size;
        }

        size = binarySearchSize(start, end, sizeTester, availableSpace);
        textSizeCache.put(key, size);

        return size;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {

        // Cached sizes belong to the old dimensions, so they are dropped before anything is
        // recomputed.
        textSizeCache.clear();
        super.onSizeChanged(w, h, oldw, oldh);

        if (w != oldw || h != oldh) {

            autoSizeText();
        }

    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onTextChanged(final CharSequence text, final int start, final int before, final int after) {

        super.onTextChanged(text, start, before, after);
        autoSizeText();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setLineSpacing(float add, float mult) {

        super.setLineSpacing(add, mult);
        lineSpacingMult = mult;
        // These are kept so that SizeTester's StaticLayout measures with the same spacing as the
        // view.
        lineSpacingAdd = add;
    }

    /**
     * Set the lower text size limit and invalidate the view.
     *
     * @param minTextSize
     */
    public void setMinTextSize(float minTextSize) {

        this.minTextSize = minTextSize;
        autoSizeText();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setLines(int lines) {

        super.setLines(lines);
        maxLines = lines;
        autoSizeText();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setMaxLines(int maxlines) {

        super.setMaxLines(maxlines);
        maxLines = maxlines;
        autoSizeText();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setSingleLine() {

        super.setSingleLine();
        maxLines = 1;
        autoSizeText();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setSingleLine(boolean singleLine) {

        super.setSingleLine(singleLine);

        if (singleLine){

            maxLines = 1;
        }
        else {

            maxLines = -1;
        }

        autoSizeText();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setTextSize(float size) {

        // The value is used as the pixel upper bound of the search with no unit conversion. The
        // displayed size changes only when autoSizeText runs with a positive width.
        textSize = size;
        textSizeCache.clear();
        autoSizeText();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setTextSize(int unit, float size) {

        Context c = getContext();
        Resources r;

        if (c == null) {

            // Without a context, the system display metrics are used for the unit conversion.
            r = Resources.getSystem();
        }
        else {

            r = c.getResources();
        }

        textSize = TypedValue.applyDimension(unit, size, r.getDisplayMetrics());
        textSizeCache.clear();

        autoSizeText();
    }




    //------------------------------------------------------------------------------------------
    //  Implementation Helpers
    //------------------------------------------------------------------------------------------

    /**
     *  Size tester class used for internal measuring.
     */
    static final class SizeTester {


        private CurrencyTextView textView;
        private TextPaint textPaint;
        private RectF textRect;



        /** Constructor. */
        SizeTester(CurrencyTextView currencyTextView,TextPaint textPaint) {

            this.textView = currencyTextView;
            this.textPaint = textPaint;
            this.textRect = new RectF();
        }


        // If one line, measure using specific method.
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        public final int onTestSize(final int suggestedSize, final RectF availableSPace) {

            // Apply text size to test paint.
            textPaint.setTextSize(suggestedSize);

            boolean singleLine = false;

            String text = textView.getText().toString();

            // This calls the overridden getMaxLines, which returns the tracked value where -1
            // means no limit.
            singleLine = (textView.getMaxLines() == 1);

            if (singleLine) {

                //	For single line, measure using height and text paint width
                textRect.bottom = textPaint.getFontSpacing();
                // A single line is never wrapped, so its full measured width is compared against
                // the available width.
                textRect.right = textPaint.measureText(text);
            }
            else {

                // Make static layout for multiple line text.
                StaticLayout layout = new StaticLayout(text, textPaint, textView.availableWidth, Layout.Alignment.ALIGN_NORMAL, textView.lineSpacingMult,
                        textView.lineSpacingAdd, true);

                // The layout wraps at availableWidth, so the line count and the height decide
                // whether the text fits.
                int currentLineCount = layout.getLineCount();

                if(textView.getMaxLines() != -1 && currentLineCount > textView.getMaxLines()) {

                    // Going over the line limit counts as too big, whatever the height.
                    return 1;
                }


                textRect.bottom = layout.getHeight();

                // The widest line is truncated to whole pixels and becomes the width that is
                // tested.
                int maxWidth = -1;
                for (int i = 0; i < currentLineCount; i++) {

                    if (maxWidth < layout.getLineWidth(i)) {
                        maxWidth = (int)layout.getLineWidth(i);
                    }
                }
                textRect.right = maxWidth;
            }

            // availableSpace starts at 0,0, so moving the text rect to the origin makes contains
            // compare sizes only.
            textRect.offsetTo(0, 0);

            // contains is inclusive, so an exact fit counts as fitting.
            if (availableSPace.contains(textRect)) {

                //	May be too small, don't shrink
                return -1;
            }

            // else, too big
            return 1;
        }
    };

}
