package com.quanerex.aso;

import java.io.Serializable;
import java.util.List;

/**
 * Logical expression for ANDs and ORs.
 */
abstract class LogicalExpression extends Expression implements Serializable {

    /**
     * Sub expressions for this group.
     */
    private List<Expression> subExpressions;

    /**
     * OrExpression iterates this list without a null check, so it must be set before evaluating.
     */
    public List<Expression> getSubExpressions() {
        return subExpressions;
    }

    public void setSubExpressions(List<Expression> subExpressions) {
        this.subExpressions = subExpressions;
    }

}
