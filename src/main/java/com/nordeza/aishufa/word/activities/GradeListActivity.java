/*
 * Shows two swipeable tabs, the homework list created with type 1 and the notes page, and uses
 * SimpleTabProvider for the tab headers so that each header is half the screen wide. The back view
 * returns through onBackPressed.
 */
package com.nordeza.aishufa.word.activities;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.nordeza.aishufa.R;
import com.nordeza.aishufa.ui.fragments.NotesPageFragment;
import com.nordeza.aishufa.word.BaseActivity;
import com.nordeza.aishufa.word.fragments.HomeworkListFragment;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

import org.greenrobot.eventbus.EventBus;

/**
 * 代交批改 Page
 */
public class GradeListActivity extends BaseActivity implements View.OnClickListener
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grade_list);

        SmartTabLayout tabs = findViewById(R.id.tabs);
        // The custom tab view is set before setViewPager, which builds the tab headers from the
        // pager adapter.
        tabs.setCustomTabView(new SimpleTabProvider(R.layout.tab_grade_title, R.id.text));

        ViewPager pager = findViewById(R.id.viewpager);
        FragmentPagerItems pages = new FragmentPagerItems(this);

        // HomeworkListFragment receives type 1 through its arguments; the notes page gets no
        // arguments.
        Bundle args = new Bundle();
        args.putInt("type", 1);
        pages.add(FragmentPagerItem.of(getString(R.string.main_homework), HomeworkListFragment.class, args));
        pages.add(FragmentPagerItem.of(getString(R.string.main_draft), NotesPageFragment.class));
        pager.setAdapter(new FragmentPagerItemAdapter(getSupportFragmentManager(), pages));

        // Binding comes last so the tabs are built from the adapter set just above.
        tabs.setViewPager(pager);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View view)
    {
        // Only the back view is handled; clicks on any other id do nothing.
        switch (view.getId())
        {
            case R.id.back:
                onBackPressed();
                break;
        }
    }

    // 每个标签占屏幕宽度的一半
    private class SimpleTabProvider implements SmartTabLayout.TabProvider
    {
        private final LayoutInflater inflater;
        private final int tabViewLayoutId;
        private final int tabViewTextViewId;
        private final int size;

        /**
         * The width is computed once from the display: on a 1080-pixel-wide screen, each tab text
         * view gets 540 pixels.
         */
        private SimpleTabProvider(int tabViewLayoutId, int tabViewTextViewId)
        {
            inflater = LayoutInflater.from(GradeListActivity.this);
            this.tabViewLayoutId = tabViewLayoutId;
            this.tabViewTextViewId = tabViewTextViewId;

            DisplayMetrics dm = new DisplayMetrics();
            getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
            // The cast truncates, so an odd width such as 1081 also gives 540.
            size = (int) (dm.widthPixels / 2f);
        }

        @Override
        public View createTabView(ViewGroup container, int position, PagerAdapter adapter)
        {
            View tabView = inflater.inflate(tabViewLayoutId, container, false);
            final TextView text = tabView.findViewById(tabViewTextViewId);
            // The title comes from the adapter, which takes it from the FragmentPagerItem added in
            // onCreate.
            text.setText(adapter.getPageTitle(position));
            text.setWidth(size);
            return tabView;
        }
    }
}
