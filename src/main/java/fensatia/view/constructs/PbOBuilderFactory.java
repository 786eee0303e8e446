/*
 * Hands out a new builder on every call, one method per construct kind, so separate calls never
 * share builder state.
 */
package fensatia.view.constructs;

public class PbOBuilderFactory {
	private PbOBuilderFactory() {}
	
	public static PbOParamBuilder getParamBuilder() {
		return new PbOParamBuilder();
	}
	
	public static PbOChoiceBuilder getChoiceBuilder() {
		return new PbOChoiceBuilder();
	}
	
	public static PbOLogBuilder getLogBuilder() {
		return new PbOLogBuilder();
	}
}
