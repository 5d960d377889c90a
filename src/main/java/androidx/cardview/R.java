package androidx.cardview;

public final class R {

    private R() {
    }

    public static final class attr {
        public static final int cardBackgroundColor = 2130837575;
        public static final int cardCornerRadius = 2130837576;
        public static final int cardElevation = 2130837577;
        public static final int cardMaxElevation = 2130837578;
        public static final int cardPreventCornerOverlap = 2130837579;
        public static final int cardUseCompatPadding = 2130837580;
        public static final int cardViewStyle = 2130837581;
        public static final int contentPadding = 2130837623;
        public static final int contentPaddingBottom = 2130837624;
        public static final int contentPaddingLeft = 2130837625;
        public static final int contentPaddingRight = 2130837626;
        public static final int contentPaddingTop = 2130837627;


        private attr() {
        }
    }

    public static final class color {
        public static final int cardview_dark_background = 2130968638;
        public static final int cardview_light_background = 2130968639;
        public static final int cardview_shadow_end_color = 2130968640;
        public static final int cardview_shadow_start_color = 2130968641;

        private color() {
        }
    }

    public static final class dimen {
        public static final int cardview_compat_inset_shadow = 2131034192;
        public static final int cardview_default_elevation = 2131034193;
        public static final int cardview_default_radius = 2131034194;

        private dimen() {
        }
    }


    public static final class style {
        public static final int Base_CardView = 2131558412;
        public static final int CardView = 2131558564;
        public static final int CardView_Dark = 2131558565;
        public static final int CardView_Light = 2131558566;

        private style() {
        }
    }

    /**
     * Attributes that can be used with a CardView.
     * @see #CardView_android_minWidth
     * @see #CardView_android_minHeight
     * @see #CardView_cardBackgroundColor
     * @see #CardView_cardCornerRadius
     * @see #CardView_cardElevation
     * @see #CardView_cardMaxElevation
     * @see #CardView_cardPreventCornerOverlap
     * @see #CardView_cardUseCompatPadding
     * @see #CardView_contentPadding
     * @see #CardView_contentPaddingBottom
     * @see #CardView_contentPaddingLeft
     * @see #CardView_contentPaddingRight
     * @see #CardView_contentPaddingTop
     */
    public static final class styleable {
        public static final int CardView_android_minHeight = 1;
        public static final int CardView_android_minWidth = 0;
        public static final int CardView_cardBackgroundColor = 2;
        public static final int CardView_cardCornerRadius = 3;
        public static final int CardView_cardElevation = 4;
        public static final int CardView_cardMaxElevation = 5;
        public static final int CardView_cardPreventCornerOverlap = 6;
        public static final int CardView_cardUseCompatPadding = 7;
        public static final int CardView_contentPadding = 8;
        public static final int CardView_contentPaddingBottom = 9;
        public static final int CardView_contentPaddingLeft = 10;
        public static final int CardView_contentPaddingRight = 11;
        public static final int CardView_contentPaddingTop = 12;
        public static final int[] CardView = { android.R.attr.minWidth,
                android.R.attr.minHeight,
                R.attr.cardBackgroundColor,
                R.attr.cardCornerRadius,
                R.attr.cardElevation,
                R.attr.cardMaxElevation,
                R.attr.cardPreventCornerOverlap,
                R.attr.cardUseCompatPadding,
                R.attr.contentPadding,
                R.attr.contentPaddingBottom,
                R.attr.contentPaddingLeft,
                R.attr.contentPaddingRight,
                R.attr.contentPaddingTop
        };

        private styleable() {
        }
    }
}
