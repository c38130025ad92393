/*
 * Pager adapter for one question's detail, with the question on page 0 and one page per answer.
 * setData stores the raw JSON and the page count. Every page is built from that same JSON plus its
 * position. The adapter also tracks which page fragments are currently alive so callers can reach
 * them.
 */
package com.pelmetor.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import cn.trinea.android.common.util.JSONUtils;

import com.pelmetor.pelmetor.gasstation.OneQuestionMoreAnswersDetailItemFragment;

import org.json.JSONArray;

/**
 * The pages of one question's detail: page 0 the question, then one page per answer. New data
 * rebuilds every page.
 */
public class AnswerDetailAdapter extends FragmentStatePagerAdapter {

    /**
     * Holds only the pages that are currently made; entries are added in instantiateItem and
     * dropped in destroyItem.
     */
    private final SparseArray<OneQuestionMoreAnswersDetailItemFragment> mFragments =
            new SparseArray<OneQuestionMoreAnswersDetailItemFragment>();
    private String mData;
    private boolean mIsQpad;
    private int mCount;

    public AnswerDetailAdapter(FragmentManager fm) {
        super(fm);
    }

    /** dataJson: the reply 17 "data" (the question with its "answer" array). */
    public void setData(String dataJson, boolean isQpad) {
        mData = dataJson;
        mIsQpad = isQpad;
        // The page count is the number of answers plus one for the question, so 3 answers give 4
        // pages. A missing "answer" array counts as empty, which still gives 1 page.
        mCount = JSONUtils.getJSONArray(dataJson, "answer", new JSONArray()).length() + 1;
        notifyDataSetChanged();
    }

    /** The live page at position, or null when it is not made. */
    public OneQuestionMoreAnswersDetailItemFragment getFragment(int position) {
        return mFragments.get(position);
    }

    @Override
    public Fragment getItem(int position) {
        // Each page receives the whole JSON and its own position; position 0 is the question and
        // position n is the nth answer.
        return OneQuestionMoreAnswersDetailItemFragment.newInstance(mData, position, mIsQpad);
    }

    @Override
    public int getCount() {
        return mCount;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes notifyDataSetChanged drop and rebuild every page, which is how new
        // data reaches pages that already exist.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        OneQuestionMoreAnswersDetailItemFragment fragment =
                (OneQuestionMoreAnswersDetailItemFragment) super.instantiateItem(container, position);
        // super.instantiateItem may return a restored fragment instead of calling getItem, so it
        // is recorded here to cover both cases.
        mFragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        mFragments.remove(position);
        super.destroyItem(container, position, object);
    }
}
