// Stand-in for the maker's sign-in module (com.viterbibi.module_user): keeps the user in memory.
package com.viterbibi.module_user.utils;

import com.viterbibi.module_user.entity.UserInfoEntity;

public class UserInfoUtils {
    private static final UserInfoUtils INSTANCE = new UserInfoUtils();
    private volatile UserInfoEntity entity;

    public static UserInfoUtils getInstance() {
        return INSTANCE;
    }

    public UserInfoEntity getUserInfoEntity() {
        return entity;
    }

    public void setUserInfoEntity(UserInfoEntity entity) {
        this.entity = entity;
    }
}
