package com.quanerex.aso;

import java.io.Serializable;
import java.util.Map;

final class OrExpression extends LogicalExpression implements Serializable {

	@Override
	public boolean evaluate(Map<String, Integer> eventIdentifierOccurrences, ASOConfiguration configuration) {
		// It must be true at least one subexpression in order for the OR
		// expression to be true.
		for (Expression subExpression : getSubExpressions()) {
			// Stops at the first true subexpression, so later ones are not evaluated; an empty
			// list yields false.
			if (subExpression.evaluate(eventIdentifierOccurrences, configuration)) {
				return true;
			}
		}
		return false;
	}

}
