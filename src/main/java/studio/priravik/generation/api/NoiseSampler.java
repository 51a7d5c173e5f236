package studio.priravik.generation.api;

public interface NoiseSampler {

    /**
     * Each implementation decides the range of the value.
     */
    double apply(double x, double y, double z);
}
