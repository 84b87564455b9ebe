package app.encode;

/**
 * The last pass of a filter chain: draws its input unchanged onto the chain's output.
 */
public final class TokenResult extends GpuFilter {
}
