/*
 * A Home tab page that hands all of its work to NewsLoader. setData must be called before the view
 * is created, because onCreateView passes the stored nav, category, page and tag straight into a
 * new NewsLoader built over the inflated fragment_home layout.
 */
package com.tormelix.malayali;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * One Home tab page: a NewsLoader over fragment_home for its category, page and tag.
 */
public class FragmentHome extends Fragment {

    Nav nav;
    String cat, page, tag;
    NewsLoader newsLoader;

    public void setData(Nav nav, String cat, String page, String tag) {
        this.nav = nav;
        this.cat = cat;
        this.page = page;
        this.tag = tag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        // A new loader is built each time the view is created. The field is kept so tests can find
        // this page's loader through AppTest.page.
        newsLoader = new NewsLoader(getActivity(), view, nav, cat, page, tag);
        return view;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
