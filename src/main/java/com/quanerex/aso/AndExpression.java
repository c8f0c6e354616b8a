/*
 * Logical AND over sub-expressions: it returns false at the first false sub-expression, skipping
 * later ones, and true otherwise.
 */
package com.quanerex.aso;

import java.io.Serializable;
import java.util.Map;

final class AndExpression extends LogicalExpression implements Serializable {

    @Override
    public boolean evaluate(Map<String, Integer> eventIdentifierOccurrences, ASOConfiguration configuration) {

        for (Expression subExpression : this.getSubExpressions()) {
            if (!subExpression.evaluate(eventIdentifierOccurrences, configuration)) {
                return false;
            }
        }

        // An empty sub-expression list yields true.
        return true;
    }
}
