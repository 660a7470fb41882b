package com.nordeza.aishufa.word.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.nordeza.aishufa.R;
import com.nordeza.aishufa.ui.fragments.NotesPageFragment;
import com.nordeza.aishufa.word.BaseActivity;

/**
 * 草稿 Page: the user's drafts, listed by NotesPageFragment; a draft opens ReviewActivity.
 */
public class DraftListActivity extends BaseActivity implements View.OnClickListener
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_list);
        ((TextView) findViewById(R.id.title)).setText(R.string.main_draft);
        // A recreated activity gets its fragment back from the fragment manager.
        if (savedInstanceState == null)
        {
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_content, new NotesPageFragment()).commit();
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
