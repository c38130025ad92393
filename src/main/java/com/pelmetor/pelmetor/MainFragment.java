/*
 * Main tabbed screen built from a ViewPager, a TabPageIndicatorAdapter and a TabPageIndicator.
 * Selecting a page calls showTitle. On page 2, if the user is logged in, the action bar shows a
 * custom view whose right button opens or closes a drop-down popup. Tapping the popup's content
 * closes it and opens AddContactsActivity. On first run, insertEducation adds two guide messages
 * chosen by the user's role. The fragment publishes its activity in GlobalVariable.mainActivity
 * from onCreate to onDestroy and reports page start and end to analytics on resume and pause.
 */
package com.pelmetor.pelmetor;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.TabPageIndicator;
import com.pelmetor.AddContactsActivity;
import com.pelmetor.adapter.TabPageIndicatorAdapter;
import com.pelmetor.base.GlobalVariable;
import com.pelmetor.db.MsgListDBHelper;
import com.pelmetor.manager.UpdateManagerForDialog;
import com.pelmetor.model.ChatInfo;
import com.pelmetor.util.DensityUtil;
import com.pelmetor.util.PelmeTorSpUtil;

public class MainFragment extends Fragment implements OnClickListener {
    private TabPageIndicatorAdapter adapter;
    private ActionBar mActionBar;
    private boolean isShow = false;
    private PopupWindow pop;
    private MenuItem item;
    private View customView;
    private ImageView addContactViewBtn;
    private UpdateManagerForDialog mUpdateManager;

    /**
     * Runs only while the first-run flag is set. Role 2 and role 1 each insert two messages; any
     * other role inserts none, but the flag is still cleared.
     */
    private void insertEducation() {
        if (PelmeTorSpUtil.getInstance().getFirstFlag()) {
            // One ChatInfo is reused: its content and jump link change between the two inserts,
            // while its type, sender and timestamp stay the same.
            ChatInfo info = new ChatInfo();
            info.setContenttype(5);
            // The timestamp is in seconds with a fraction; for example, 1500 ms becomes 1.5.
            info.setTimestamp(System.currentTimeMillis() / 1000.0);
            info.setFromuser(10000);
            info.setType(1);
            if (PelmeTorSpUtil.getInstance().getUserRoleId() == 2) {
                info.setMsgcontent(getString(R.string.education_teacher));
                info.setJumpUrl("http://www.tutorhub.example/guide/teacher.html");
                new MsgListDBHelper(getActivity()).insertMsg(info);
                info.setMsgcontent(getString(R.string.str_teacher_help));
                info.setJumpUrl("http://www.tutorhub.example/guide/help.html");
                new MsgListDBHelper(getActivity()).insertMsg(info);
            } else if (PelmeTorSpUtil.getInstance().getUserRoleId() == 1) {
                info.setMsgcontent(getString(R.string.education_student));
                info.setJumpUrl("http://www.tutorhub.example/guide/student.html");
                new MsgListDBHelper(getActivity()).insertMsg(info);
                info.setMsgcontent(getString(R.string.newcomer_education));
                info.setJumpUrl("http://www.tutorhub.example/guide/multianswer.html");
                new MsgListDBHelper(getActivity()).insertMsg(info);
            }
            // Clearing the flag keeps the guide messages from being inserted again on later
            // onCreateView calls.
            PelmeTorSpUtil.getInstance().setFirstFlag();
        }
    }

    /**
     * position is zero-based, so 2 is the third tab. The custom view is inflated again on each
     * selection and removed for any other page or when the user is logged out.
     */
    final void showTitle(int position) {
        if (2 == position && PelmeTorSpUtil.getInstance().isLogin()) {
            mActionBar.setDisplayShowCustomEnabled(true);
            mActionBar.setCustomView(R.layout.action_bar_custom_text);
            customView = mActionBar.getCustomView();
            addContactViewBtn = (ImageView) customView.findViewById(R.id.btn_customview_right);
            addContactViewBtn.setOnClickListener(this);
        } else {
            mActionBar.setDisplayShowCustomEnabled(false);
            mActionBar.setCustomView(null);
        }
    }

    public void disMissPop() {
        if (pop != null) {
            pop.dismiss();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onClick(View view) {
        // The right action-bar button and the popup's root view are the only views given this
        // listener; the default case handles the popup root.
        switch (view.getId()) {
            case R.id.btn_customview_right:
                // The right button toggles the popup by whether it shows, however it was last closed.
                if (pop.isShowing()) {
                    disMissPop();
                    isShow = false;
                    return;
                }
                isShow = true;
                // The offsets are given in dp and converted to pixels: 121 dp to the left and 6 dp
                // down from the custom view.
                pop.showAsDropDown(customView, DensityUtil.dip2px(getActivity(), -121.0F),
                        DensityUtil.dip2px(getActivity(), 6.0F));
                pop.setOutsideTouchable(true);
                break;
            default:
                disMissPop();
                // The popup is dismissed before starting the activity so it isn't left open behind
                // it.
                startActivity(new Intent(getActivity(), AddContactsActivity.class));
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so the options-menu callbacks such as onCreateOptionsMenu are called for this
        // fragment.
        setHasOptionsMenu(true);
        // Cleared again in onDestroy.
        GlobalVariable.mainActivity = getActivity();// 保存MainActivity对象
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        adapter = new TabPageIndicatorAdapter(getActivity(), getFragmentManager());
        mActionBar = getActivity().getActionBar();
        View v = View.inflate(getActivity(), R.layout.popup_window_main, null);
        // A new popup of 178 by 50 dp is built on each onCreateView.
        pop = new PopupWindow(v, DensityUtil.dip2px(getActivity(), 178.0F), DensityUtil.dip2px(getActivity(), 50.0F));
        v.setOnClickListener(this);
        ViewPager viewPager = (ViewPager) view.findViewById(R.id.pager);
        viewPager.setAdapter(adapter);
        TabPageIndicator tabPageIndicator = (TabPageIndicator) view.findViewById(R.id.tabpagerindicator);
        tabPageIndicator.setViewPager(viewPager);
        // 切换页面时更新标题栏
        tabPageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int page) {
                showTitle(page);
            }

            @Override
            public void onPageScrolled(int page, float offset, int offsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        Intent intent = getActivity().getIntent();
        if (intent != null) {
            // The "pos" extra chooses the starting tab, with 0 as the default.
            int position = intent.getIntExtra("pos", 0);
            viewPager.setCurrentItem(position);
        }
        // Called on every view creation; the first-run flag limits it to a single run.
        insertEducation();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        GlobalVariable.mainActivity = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
        if (item != null) {
            item.setVisible(false);
        }
        // The popup is closed on pause so it is not left showing over another screen.
        disMissPop();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
        if (item != null) {
            item.setVisible(true);
        }
        // mActionBar is already set here because onCreateView runs before onResume.
        mActionBar.setDisplayShowHomeEnabled(false); // 不显示名称
        mActionBar.setDisplayUseLogoEnabled(false);
    }
}
