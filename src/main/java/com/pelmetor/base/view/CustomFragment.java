package com.pelmetor.base.view;

/**
 * Base of the screens that set their own action bar view; the same members as BaseFragment.
 */
public abstract class CustomFragment extends BaseFragment {
}
