/*
 * Builds one contact row that shows an avatar, name, bracketed id, credit, gold amount and contact
 * count. Both constructors store the user info and count first and then call setupView, which
 * reads them. setupView inflates contact_row_view, fills its views from the user info and adds the
 * inflated tree as this FrameLayout's child. When the user info is null, the row is still added
 * but its views are left as the layout defines them.
 */
package com.pelmetor.pelmetor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmetor.base.ImageLoader;
import com.pelmetor.model.ContactInfoGson;

import java.text.DecimalFormat;

/*
 * 自定义联系人简易信息的View，包含头像、用户名、ID、拥有的积分/金币数、具有多少个好友关系
 */
public class ContactInfoRowView extends FrameLayout {

    public final static String TAG = ContactInfoRowView.class.getSimpleName();

    /**
     * Source of every displayed field except the count; when null, setupView skips all filling.
     */
    private ContactInfoGson mUserInfo = null;

    /**
     * Shown as a number followed by the str_indicator_top string, for example 12 followed by that
     * text.
     */
    private int mContactCount = 0;

    //头像
    private ImageView contactImage = null;

    /**
     * The fields must be set before setupView runs, because setupView reads both of them.
     */
    public ContactInfoRowView(Context context, AttributeSet attrs, ContactInfoGson userInfo, int contact_count) {
        super(context, attrs);
        mUserInfo = userInfo;
        mContactCount = contact_count;
        setupView(context);
    }

    public ContactInfoRowView(Context context,ContactInfoGson userInfo, int contact_count) {
        super(context);
        mUserInfo = userInfo;
        mContactCount = contact_count;
        setupView(context);
    }

    private void setupView(Context context) {
        // The layout is inflated with no parent, so the root's layout_ attributes are not applied;
        // addView below gives it FrameLayout's default parameters instead.
        View rowView = LayoutInflater.from(context).inflate(R.layout.contact_row_view, null);
        if (contactImage == null) {
            contactImage = (ImageView) rowView.findViewById(R.id.user_image);
        }

        if (mUserInfo != null) {
            ImageLoader.ajaxImage(mUserInfo.getAvatar_100(), contactImage, null);

            TextView nameTv = (TextView) rowView.findViewById(R.id.name_id_tv);
            nameTv.setText(mUserInfo.getName());
            TextView idTv = (TextView) rowView.findViewById(R.id.user_info_id_tv);
            idTv.setText("【"+mUserInfo.getUserid()+"】");
            TextView creditStarTv = (TextView) rowView.findViewById(R.id.user_credit_star_tv);
            creditStarTv.setText(getResources().getString(R.string.str_credit_star) + mUserInfo.getCredit());
            TextView creditTv = (TextView) rowView.findViewById(R.id.user_credit_tv);
            // 0.0005 is added before formatting to one decimal. For example, gold 3.25 becomes
            // 3.2505 and formats as "3.3".
            double  gold = mUserInfo.getGold() + 0.0005;
            DecimalFormat df = new DecimalFormat("#.0");
            String creditFromat = df.format(gold);
            // The "#" integer pattern drops a zero integer part, so gold 0.3 (0.3005) formats as
            // ".3" and is turned into "0.3" here.
            if(creditFromat.startsWith(".")){
                creditFromat="0"+creditFromat;
            }
            creditTv.setText(getResources().getString(R.string.str_gold_y) + creditFromat);
            TextView contactsTv = (TextView) rowView.findViewById(R.id.user_contact_count_tv);
            contactsTv.setText(mContactCount + getResources().getString(R.string.str_indicator_top));

        }
        // setupView runs once per constructor, so the row ends up with exactly one child.
        this.addView(rowView);
}
}
