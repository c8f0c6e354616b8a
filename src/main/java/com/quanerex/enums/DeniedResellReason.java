/*
 * Lists the reasons a resell can be denied, each tied to a lowercase snake_case string that
 * getName returns for that constant.
 */
package com.quanerex.enums;

public enum DeniedResellReason {

    MORE_THAN_ONE_VARIATION("more_than_one_variation"),
    NOT_LEAF_CATEGORY("not_leaf_category"),
    CATEGORY_WITH_VARIATIONS("category_with_variations"),
    USER_SUSPENSION("user_suspension"),
    RELIST_AUCTION_UNSUPPORTED("relist_auction_unsupported"),
    ALREADY_UPGRADED("already_upgraded"),
    AUCTION_WITH_VARIATIONS("auction_with_variations");

    private String name;

    DeniedResellReason(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

}
