package com.jakewharton.hanselandgretel;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class attr {
        /**
@attr name com.jakewharton.hanselandgretel:hagDividerVertical
         */
        public static final int hagDividerVertical=0x7f010032;
        /**
@attr name com.jakewharton.hanselandgretel:hagSelectableItemBackground
         */
        public static final int hagSelectableItemBackground=0x7f010033;
    }
    public static final class color {
        /**  Crumb text color selector 
         */
        public static final int crumbs_selector=0x7f0a007b;
    }
    public static final class drawable {
        /**  Dark mode background 
         */
        public static final int hag__background_dark=0x7f020096;
        /**  Light mode background 
         */
        public static final int hag__background_light=0x7f020097;
        /**  Dark mode divider 
         */
        public static final int hag__divider_dark=0x7f020098;
        /**  Light mode divider 
         */
        public static final int hag__divider_light=0x7f020099;
        public static final int hag__list_focused_holo=0x7f02009a;
        public static final int hag__list_longpressed_holo=0x7f02009b;
        public static final int hag__list_pressed_holo_dark=0x7f02009c;
        public static final int hag__list_pressed_holo_light=0x7f02009d;
        public static final int hag__list_selector_background_transition_holo_dark=0x7f02009e;
        public static final int hag__list_selector_background_transition_holo_light=0x7f02009f;
        public static final int hag__list_selector_disabled_holo_dark=0x7f0200a0;
        public static final int hag__list_selector_disabled_holo_light=0x7f0200a1;
    }
    public static final class layout {
        public static final int hag__fragment_bread_crumb_item=0x7f030028;
        public static final int hag__fragment_bread_crumbs=0x7f030029;
    }
    public static final class style {
        /**  Fragment BreadCrumbs Style 
         */
        public static final int Widget_HanselAndGretel_FragmentBreadCrumb=0x7f070131;
    }
    public static final class styleable {
        /** Attributes that can be used with a FragmentBreadCrumb.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #FragmentBreadCrumb_hagDividerVertical com.jakewharton.hanselandgretel:hagDividerVertical}</code></td><td></td></tr>
           <tr><td><code>{@link #FragmentBreadCrumb_hagSelectableItemBackground com.jakewharton.hanselandgretel:hagSelectableItemBackground}</code></td><td></td></tr>
           </table>
           @see #FragmentBreadCrumb_hagDividerVertical
           @see #FragmentBreadCrumb_hagSelectableItemBackground
         */
        public static final int[] FragmentBreadCrumb = {
            0x7f010032, 0x7f010033
        };
        /**
          <p>This symbol is the offset where the {@link com.jakewharton.hanselandgretel.R.attr#hagDividerVertical}
          attribute's value can be found in the {@link #FragmentBreadCrumb} array.
          @attr name com.jakewharton.hanselandgretel:hagDividerVertical
        */
        public static final int FragmentBreadCrumb_hagDividerVertical = 0;
        /**
          <p>This symbol is the offset where the {@link com.jakewharton.hanselandgretel.R.attr#hagSelectableItemBackground}
          attribute's value can be found in the {@link #FragmentBreadCrumb} array.
          @attr name com.jakewharton.hanselandgretel:hagSelectableItemBackground
        */
        public static final int FragmentBreadCrumb_hagSelectableItemBackground = 1;
    }
}
