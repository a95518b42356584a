/*
 * Supplies the pager's pages from the shared AppModel: one page per entry in newscontentlist plus
 * one extra page, each an ArticleFragment created for its position and given the same model.
 */
package ch.ethz.disco.whatsnewandroid;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

public class ArticleAdapter extends FragmentStatePagerAdapter {
    AppModel model;

    public ArticleAdapter(FragmentManager fm, AppModel model) {
        super(fm);
        this.model = model;
    }

    // Returns total number of pages
    @Override
    public int getCount() {
        return model.newscontentlist.size() + 1;
    }

    // Returns the fragment to display for that page
    @Override
    public Fragment getItem(int position) {
        ArticleFragment f = ArticleFragment.newInstance(position);
        f.model = model;
        return f;
    }
}
