// Stand-in for the maker's sign-in module (com.viterbibi.module_user): the signed-in user.
package com.viterbibi.module_user.entity;

import java.io.Serializable;

/**
 * Serializable holder of a token string and a nested user record with an integer id and a name.
 */
public class UserInfoEntity implements Serializable {
    private String token;
    private UserInfo userInfo;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public static class UserInfo implements Serializable {
        private int id;
        private String name;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
