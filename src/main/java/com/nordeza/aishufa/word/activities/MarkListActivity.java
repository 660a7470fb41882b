package com.nordeza.aishufa.word.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.nordeza.aishufa.R;
import com.nordeza.aishufa.word.BaseActivity;
import com.nordeza.aishufa.word.fragments.HomeworkListFragment;

/**
 * 批改 Page: the homework handed to the user as teacher, listed by HomeworkListFragment with type 2.
 */
public class MarkListActivity extends BaseActivity implements View.OnClickListener
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_list);
        ((TextView) findViewById(R.id.title)).setText(R.string.screens_mark_title);
        // A recreated activity gets its fragment back from the fragment manager.
        if (savedInstanceState == null)
        {
            Bundle args = new Bundle();
            args.putInt("type", 2);
            HomeworkListFragment fragment = new HomeworkListFragment();
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_content, fragment).commit();
        }
    }

    @Override
    public void onClick(View view)
    {
        if (view.getId() == R.id.back)
        {
            onBackPressed();
        }
    }
}
