/*
 * Holds usage counts for one menu. Through setMenuTypeCode, it derives the menu's display colour,
 * name string and image resource from a contents type code.
 */
package com.pelvirel.app.base.dao;

import com.pelvirel.app.R;

public class MenuUsageItemDao {

    public int contentsTypeCode;
    public String colorStr = "";
    public int rank = 0;
    public int averageUserDocCount;
    public int loginUserDocCount;
    public int totalUserDocCount;
    public int maxUserDocCount;
    public int menuNameResource;
    public int imageResource;

    /**
     * Stores the code, then picks values by exact match on seven codes: 100, 200, 300, 400, 500,
     * 650 and 850. These map in order to text_home_19 through text_home_25 and img_menu_usage_a
     * through g. For example, 650 gives #f6c25f, text_home_24 and img_menu_usage_f. Any other
     * code, such as 600, gets #000000 and text_home_26 and reuses image a. Call it before reading
     * colorStr, menuNameResource or imageResource: until then colorStr is empty and both resource
     * ids are zero.
     */
    public void setMenuTypeCode(int contentsTypeCode) {
        this.contentsTypeCode = contentsTypeCode;
        switch (contentsTypeCode) {
            case 100:
                this.colorStr = "#e45d46";
                this.menuNameResource = R.string.text_home_19;
                this.imageResource = R.drawable.img_menu_usage_a;
                break;
            case 200:
                this.colorStr = "#c8db64";
                this.menuNameResource = R.string.text_home_20;
                this.imageResource = R.drawable.img_menu_usage_b;
                break;
            case 300:
                this.colorStr = "#007ca6";
                this.menuNameResource = R.string.text_home_21;
                this.imageResource = R.drawable.img_menu_usage_c;
                break;
            case 400:
                this.colorStr = "#52a7a3";
                this.menuNameResource = R.string.text_home_22;
                this.imageResource = R.drawable.img_menu_usage_d;
                break;
            case 500:
                this.colorStr = "#ba6395";
                this.menuNameResource = R.string.text_home_23;
                this.imageResource = R.drawable.img_menu_usage_e;
                break;
            case 650:
                this.colorStr = "#f6c25f";
                this.menuNameResource = R.string.text_home_24;
                this.imageResource = R.drawable.img_menu_usage_f;
                break;
            case 850:
                this.colorStr = "#f08d65";
                this.menuNameResource = R.string.text_home_25;
                this.imageResource = R.drawable.img_menu_usage_g;
                break;
            default:
                this.colorStr = "#000000";
                this.menuNameResource = R.string.text_home_26;
                this.imageResource = R.drawable.img_menu_usage_a;
        }
    }
}
