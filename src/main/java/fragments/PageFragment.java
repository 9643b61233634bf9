package fragments;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * One page of the main view's pager; its page number (from 1) is kept in the arguments.
 */
public class PageFragment extends Fragment {

    private static final String ARG_PAGE = "page";

    public static PageFragment newInstance(int page) {
        PageFragment fragment = new PageFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, page);
        fragment.setArguments(args);
        return fragment;
    }
}
