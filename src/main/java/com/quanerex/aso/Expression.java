package com.quanerex.aso;

import java.io.Serializable;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonSubTypes;
import org.codehaus.jackson.annotate.JsonTypeInfo;

/**
 * Base model of an expression language used to evaluate ASO event occurrences.
 * The language supports the following expression types:
 * 
 * <ul>
 *   <li>AND</li>
 *   <li>OR</li>
 *   <li>EVENT</li>
 * </ul>
 * 
 * <p>The type is read from the "expression_type" property.</p>
 */
@JsonTypeInfo( use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "expression_type")
@JsonSubTypes({ 
	  // Each name must equal the "expression_type" value in the JSON, or Jackson cannot choose the
	  // subclass to deserialize.
	  @JsonSubTypes.Type(value = AndExpression.class, name = "AND"), 
	  @JsonSubTypes.Type(value = OrExpression.class, name = "OR"), 
	  @JsonSubTypes.Type(value = EventExpression.class, name = "EVENT") 
	})
abstract class Expression implements Serializable {

	// Each map value is the occurrence count for its event identifier.
	public abstract boolean evaluate(Map<String, Integer> eventIdentifierOccurrences, ASOConfiguration configuration);
	
}
