package studio.priravik.generation.api;

public interface NoiseSampler {

    /**
     * The result type is left to each implementation.
     */
    Object apply(double x, double y, double z);
}
