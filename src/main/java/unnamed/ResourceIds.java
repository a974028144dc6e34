/*
 * Styleable tables for custom views. Each int array lists attribute ids in the order given to
 * obtainStyledAttributes. Each Name_attr constant is that attribute's position in the array, and
 * the value at that index is read from the returned TypedArray.
 */
package unnamed;

public final class ResourceIds {

    public static final class Styleable {

        /**
         * Three entries, so valid indices are 0 to 2.
         */
        public static final int[] AutofitTextView = {
                0x7f010000, 0x7f010001, 0x7f010002
        };
        /**
         * AutofitHelper reads minTextSize at index 0, precision at index 1 and sizeToFit at index
         * 2.
         */
        public static final int AutofitTextView_minTextSize = 0;
        public static final int AutofitTextView_precision = 1;
        public static final int AutofitTextView_sizeToFit = 2;
        /**
         * The first two entries are platform attributes, and the three constants below index them
         * in array order.
         */
        public static final int[] ForegroundLinearLayout = {
                android.R.attr.foreground, android.R.attr.foregroundGravity, 0x01160047
        };
        public static final int ForegroundLinearLayout_android_foreground = 0;
        public static final int ForegroundLinearLayout_android_foregroundGravity = 1;
        public static final int ForegroundLinearLayout_android_foregroundInsidePadding = 2;
        /**
         * Twenty-one entries, indexed 0 to 20.
         */
        public static final int[] SwitchButton = {
                0x7f010003, 0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007, 0x7f010008, 0x7f010009, 0x7f01000a,
                0x7f01000b, 0x7f01000c, 0x7f01000d, 0x7f01000e, 0x7f01000f, 0x7f010010, 0x7f010011, 0x7f010012,
                0x7f010013, 0x7f010014, 0x7f010015, 0x7f010016, 0x7f010017
        };
        /**
         * These constants are sorted by name, not by array position, e.g. onDrawable is 0 and
         * insetBottom is 20.
         */
        public static final int SwitchButton_animationVelocity = 14;
        public static final int SwitchButton_insetBottom = 20;
        public static final int SwitchButton_insetLeft = 17;
        public static final int SwitchButton_insetRight = 18;
        public static final int SwitchButton_insetTop = 19;
        public static final int SwitchButton_measureFactor = 16;
        public static final int SwitchButton_offColor = 11;
        public static final int SwitchButton_offDrawable = 1;
        public static final int SwitchButton_onColor = 10;
        public static final int SwitchButton_onDrawable = 0;
        public static final int SwitchButton_radius = 15;
        public static final int SwitchButton_thumbColor = 12;
        public static final int SwitchButton_thumbDrawable = 2;
        public static final int SwitchButton_thumbPressedColor = 13;
        public static final int SwitchButton_thumb_height = 9;
        public static final int SwitchButton_thumb_margin = 3;
        public static final int SwitchButton_thumb_marginBottom = 5;
        public static final int SwitchButton_thumb_marginLeft = 6;
        public static final int SwitchButton_thumb_marginRight = 7;
        public static final int SwitchButton_thumb_marginTop = 4;
        public static final int SwitchButton_thumb_width = 8;
        /**
         * A single entry, so its only index is 0.
         */
        public static final int[] card_listItem = {
                0x7f010018
        };
        public static final int card_listItem_card_list_item_dividerHeight = 0;
        /**
         * Five entries; the constants below use indices 0 to 4 with no gaps.
         */
        public static final int[] card_options = {
                0x7f010019, 0x7f01001a, 0x7f01001b, 0x7f01001c, 0x7f01001d
        };
        public static final int card_options_card_header_layout_resourceID = 2;
        public static final int card_options_card_layout_resourceID = 0;
        public static final int card_options_card_shadow_layout_resourceID = 1;
        public static final int card_options_card_thumbnail_layout_resourceID = 3;
        public static final int card_options_list_card_layout_resourceID = 4;
    }
}
