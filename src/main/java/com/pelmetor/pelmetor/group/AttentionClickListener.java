/*
 * On a signed-in click, toggles following of the profile shown on the student info screen.
 * Relation type 0 sends an add request; any other type sends a remove through a new
 * GroupController. The profile's relation type and both labels change at once, before any reply
 * arrives.
 */
package com.pelmetor.pelmetor.group;

import com.pelmetor.base.PelmeTorApi;
import com.pelmetor.controller.GroupController;
import com.pelmetor.model.ContactInfoGson;
import com.pelmetor.pelmetor.R;

/**
 * Follows the shown user (reply 50), or stops following them (reply 49), and shows the new
 * relation.
 */
class AttentionClickListener extends SignedInClickListener {

    AttentionClickListener(StudentInfoFragment fragment) {
        super(fragment);
    }

    @Override
    void onSignedInClick() {
        ContactInfoGson profile = mFragment.mContactProfile;
        // Only 0 counts as not following; every other value is treated as following.
        if (profile.getRelationtype() == 0) {
            PelmeTorApi.addContact(mFragment, profile.getUserid(), profile.getRoleid());
            profile.setRelationtype(1);
            mFragment.studentRelation.setText(R.string.student_relation_attention);
            mFragment.attention.setText(R.string.student_attention_state2);
        } else {
            new GroupController(null, mFragment).removeContact(profile.getUserid(), profile.getRoleid());
            profile.setRelationtype(0);
            mFragment.studentRelation.setText(R.string.student_relation_unattention);
            mFragment.attention.setText(R.string.student_attention_state1);
        }
    }
}
