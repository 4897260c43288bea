/*
 * Shows a list of ViewGroup pages in a ViewPager and picks each tab title by two keys: the page
 * type given to the constructor and the page position. getPageTitle dispatches on pageType to one
 * private lookup per type, and each lookup maps a position to a string resource read through
 * ResUtils. setPages replaces the list and notifies the pager, and getCount is 0 until then. Any
 * type or position without a mapping yields an empty title.
 */
package com.torleto.client.ui.adapter.viewGroupPaper;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.torleto.client.call.VipUtils;
import com.torleto.platform.tools.ResUtils;

import java.util.List;

public class TabCardPaperAdapter extends PagerAdapter {

    /**
     * The type selects which title table getPageTitle uses; nothing in this class writes pageType
     * after construction, so the table stays fixed for the adapter's life.
     */
    public TabCardPaperAdapter(Context context, int type) {
        pageType = type;
    }

    @Override
    public int getCount() {
        // Null pages count as zero pages, so the pager shows nothing before setPages is called.
        return pages == null ? 0 : pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The ViewGroup itself is the page key returned to the pager, which lets isViewFromObject
        // compare by identity and destroyItem remove it by casting back to View.
        container.addView(pages.get(position));
        return pages.get(position);
    }


    @Override
    public CharSequence getPageTitle(int position) {
        // Starts empty so types outside 1 to 24, including the default 0, fall through to an empty
        // title rather than null.
        String title = "";
        switch (pageType){
            case 1:
                title = getTitleOfType1(position);
                break;
            case 2:
                title = getTitleOfType2(position);
                break;
            case 3:
                title = getTitleOfType3(position);
                break;
            case 4:
                title = getTitleOfType4(position);
                break;
            case 5:
                title = getTitleOfType5(position);
                break;
            case 6:
                title = getTitleOfType6(position);
                break;
            case 7:
                title = getTitleOfType7(position);
                break;
            case 8:
                title = getTitleOfType8(position);
                break;
            case 9:
                title = getTitleOfType9(position);
                break;
            case 10:
                title = getTitleOfType10(position);
                break;
            case 11:
                title = getTitleOfType11(position);
                break;
            case 12:
                title = getTitleOfType12(position);
                break;
            case 13:
                title = getTitleOfType13(position);
                break;
            case 14:
                title = getTitleOfType14(position);
                break;
            case 15:
                title = getTitleOfType15(position);
                break;
            // Types 16, 22 and 23 share one table; the second argument picks the variant (0, 1 or
            // 2), which only matters at position 3.
            case 16:
                title = getVariantTitle(position, 0);
                break;
            case 17:
                title = getTitleOfType17(position);
                break;
            case 18:
                title = getTitleOfType18(position);
                break;
            case 19:
                title = getTitleOfType19(position);
                break;
            case 20:
                title = getTitleOfType20(position);
                break;
            case 21:
                title = getTitleOfType21(position);
                break;
            case 22:
                title = getVariantTitle(position, 1);
                break;
            case 23:
                title = getVariantTitle(position, 2);
                break;
            case 24:
                title = getTitleOfType24(position);
                break;
            default:
                break;
        }
        return title;
    }


    /**
     * Positions 0 to 2 give the same three strings for every variant. At position 3 only variants
     * 1 and 2 set a title, each from its own resource, and every other position returns the empty
     * string. For example, type 22 at position 3 reaches getVariantTitle(3, 1) and returns the
     * resource read in the type == 1 branch.
     */
    private String getVariantTitle(int pos, int type) {
        String title = "";
        switch (pos) {
            case 0:
                title = ResUtils.getString(2131690734);
                break;
            case 1:
                title = ResUtils.getString(2131690750);
                break;
            case 2:
                title = ResUtils.getString(2131690744);
                break;
            case 3:
                if (type == 0)
                    ;
                else if (type == 1)
                    title = ResUtils.getString(2131690738);
                else if (type == 2)
                    title = ResUtils.getString(2131690751);
                break;
            default:
                break;
        }
        return title;
    }

    /**
     * Three tabs for type 1; its last tab uses the same resource as the first tab of type 2 and
     * the middle tab of type 3, so editing that string changes all three.
     */
    private String getTitleOfType1(int pos) {
        String title = "";
        switch (pos) {
            case 0:
                title = ResUtils.getString(2131689770);
                break;
            case 1:
                title = ResUtils.getString(2131689774);
                break;
            case 2:
                title = ResUtils.getString(2131689776);
                break;
            default:
                break;
        }
        return title;
    }

    /**
     * Positions 0 to 2 each have a title; a fourth page, if supplied, shows an empty tab label.
     */
    private String getTitleOfType2(int pos) {
        String title = "";
        switch (pos) {
            case 0:
                title = ResUtils.getString(2131689776);
                break;
            case 1:
                title = ResUtils.getString(2131689773);
                break;
            case 2:
                title = ResUtils.getString(2131689767);
                break;
            default:
                break;
        }
        return title;
    }

    private String getTitleOfType3(int pos) {
        String title = "";
        switch (pos) {
            case 0:
                title = ResUtils.getString(2131689770);
                break;
            case 1:
                title = ResUtils.getString(2131689776);
                break;
            case 2:
                title = ResUtils.getString(2131689772);
                break;
            default:
                break;
        }
        return title;
    }

    /**
     * Only two titled positions; pages beyond index 1 still render but get an empty tab label.
     */
    private String getTitleOfType4(int pos) {
        String title = "";
        switch (pos) {
            case 0:
                title = ResUtils.getString(2131689775);
                break;
            case 1:
                title = ResUtils.getString(2131689771);
                break;
            default:
                break;
        }
        return title;
    }

    /**
     * Position 0 reads the same resource as position 0 of type 13, so both tab sets change
     * together.
     */
    private String getTitleOfType5(int pos) {
        String title = "";
        switch (pos) {
            case 0:
                title = ResUtils.getString(2131691487);
                break;
            case 1:
                title = ResUtils.getString(2131691538);
                break;
            case 2:
                title = ResUtils.getString(2131689779);
                break;
            default:
                break;
        }
        return title;
    }

    /**
     * Three titles; any position from 3 on returns the empty string.
     */
    private String getTitleOfType6(int pos) {
        String title = "";
        switch (pos) {
            case 0:
                title = ResUtils.getString(2131691724);
                break;
            case 1:
                title = ResUtils.getString(2131689591);
                break;
            case 2:
                title = ResUtils.getString(2131689590);
                break;
            default:
                break;
        }
        return title;
    }

    /**
     * Four titled tabs, one of three tables (with type 15 and the variant table) that reach
     * position 3.
     */
    private String getTitleOfType7(int pos) {
        String title = "";
        switch (pos) {
            case 0:
                title = ResUtils.getString(2131690448);
                break;
            case 1:
                title = ResUtils.getString(2131690219);
                break;
            case 2:
                title = ResUtils.getString(2131689777);
                break;
            case 3:
                title = ResUtils.getString(2131690449);
                break;
            default:
                break;
        }
        return title;
    }

    private String getTitleOfType8(int pos) {
        // Unlike the other types, the title comes from VipUtils rather than a fixed resource, with
        // positions reversed: 2 - pos + 1 gives 3 for position 0, 2 for position 1 and 1 for
        // position 2, and the second argument is always true. There is no position bound here, so
        // position 3 passes 0.
        return VipUtils.getMemberLabel(2 - pos + 1, true);
    }

    private String getTitleOfType9(int pos) {
        String title = "";
        switch (pos) {
            case 0:
                title = ResUtils.getString(2131690789);
                break;
            case 1:
                title = ResUtils.getString(2131690788);
                break;
            default:
                break;
        }
        return title;
    }

    /**
     * Types 9, 10 and 11 are each two-tab tables; reordering the cases swaps the labels without
     * moving the pages.
     */
    private String getTitleOfType10(int pos) {
        String title = "";
        switch (pos) {
            case 0:
                title = ResUtils.getString(2131690792);
                break;
            case 1:
                title = ResUtils.getString(2131690793);
                break;
            default:
                break;
        }
        return title;
    }

    private String getTitleOfType11(int pos) {
        String title = "";
        switch (pos) {
            case 0:
                title = ResUtils.getString(2131690790);
                break;
            case 1:
                title = ResUtils.getString(2131690791);
                break;
            default:
                break;
        }
        return title;
    }

    /**
     * Two-tab table; a page list longer than two leaves the extra tabs untitled.
     */
    private String getTitleOfType12(int pos) {
        String title = "";
        switch (pos) {
            case 0:
                title = ResUtils.getString(2131691547);
                break;
            case 1:
                title = ResUtils.getString(2131691548);
                break;
            default:
                break;
        }
        return title;
    }

    /**
     * Repeats type 5's first title but has a different second one and no third tab.
     */
    private String getTitleOfType13(int pos) {
        String title = "";
        switch (pos) {
            case 0:
                title = ResUtils.getString(2131691487);
                break;
            case 1:
                title = ResUtils.getString(2131691488);
                break;
            default:
                break;
        }
        return title;
    }

    /**
     * Three titled tabs; positions 3 and up keep the empty default.
     */
    private String getTitleOfType14(int pos) {
        String title = "";
        switch (pos) {
            case 0:
                title = ResUtils.getString(2131690139);
                break;
            case 1:
                title = ResUtils.getString(2131690141);
                break;
            case 2:
                title = ResUtils.getString(2131690140);
                break;
            default:
                break;
        }
        return title;
    }

    /**
     * Like type 7, four titled positions, 0 through 3.
     */
    private String getTitleOfType15(int pos) {
        String title = "";
        switch (pos) {
            case 0:
                title = ResUtils.getString(2131691002);
                break;
            case 1:
                title = ResUtils.getString(2131691003);
                break;
            case 2:
                title = ResUtils.getString(2131691007);
                break;
            case 3:
                title = ResUtils.getString(2131691012);
                break;
            default:
                break;
        }
        return title;
    }

    /**
     * There is no getTitleOfType16 because type 16 goes through getVariantTitle with variant 0.
     */
    private String getTitleOfType17(int pos) {
        String title = "";
        switch (pos) {
            case 0:
                title = ResUtils.getString(2131690732);
                break;
            case 1:
                title = ResUtils.getString(2131689928);
                break;
            default:
                break;
        }
        return title;
    }

    private String getTitleOfType18(int pos) {
        String title = "";
        switch (pos) {
            case 0:
                title = ResUtils.getString(2131690271);
                break;
            case 1:
                title = ResUtils.getString(2131690509);
                break;
            default:
                break;
        }
        return title;
    }

    /**
     * Types 19 and 20 are separate tables: 19 has three titles and 20 has two.
     */
    private String getTitleOfType19(int pos) {
        String title = "";
        switch (pos) {
            case 0:
                title = ResUtils.getString(2131689976);
                break;
            case 1:
                title = ResUtils.getString(2131689979);
                break;
            case 2:
                title = ResUtils.getString(2131689980);
                break;
            default:
                break;
        }
        return title;
    }

    private String getTitleOfType20(int pos) {
        String title = "";
        switch (pos) {
            case 0:
                title = ResUtils.getString(2131689977);
                break;
            case 1:
                title = ResUtils.getString(2131689978);
                break;
            default:
                break;
        }
        return title;
    }

    private String getTitleOfType21(int pos) {
        String title = "";
        switch (pos) {
            case 0:
                title = ResUtils.getString(2131691008);
                break;
            case 1:
                title = ResUtils.getString(2131691004);
                break;
            default:
                break;
        }
        return title;
    }

    /**
     * Types 22 and 23 also use getVariantTitle, so this is the next fixed table after type 21.
     */
    private String getTitleOfType24(int pos) {
        String title = "";
        switch (pos) {
            case 0:
                title = ResUtils.getString(2131690408);
                break;
            case 1:
                title = ResUtils.getString(2131690409);
                break;
            default:
                break;
        }
        return title;
    }

    /**
     * Replaces the page list by reference and asks the pager to refresh; pageType is unchanged, so
     * the new pages take titles from the same table.
     */
    public void setPages(List<ViewGroup> data) {
        pages = data;
        notifyDataSetChanged();
    }

    /**
     * Package-private and 0 by default, which getPageTitle treats as no title; the constructor
     * sets it.
     */
    int pageType=0;

    private List<ViewGroup> pages;
}
