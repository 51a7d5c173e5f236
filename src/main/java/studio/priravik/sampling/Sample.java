/*
 * One square cell kept by a sampler layer. Cell indices become world coordinates by multiplying by
 * size, so cell (3, -2) of size 4 starts at (12, -8).
 */
package studio.priravik.sampling;

public final class Sample {

    public int index;

    public int size;

    public int x;
    
    public int z;
    
    boolean valid;

    int priority;

    public Sample(int index, int priority, int size, int x, int z) {
        if (size <= 0) { throw new IllegalArgumentException("size can't be 0 or negative"); }
        
        this.size = size;
        this.x = x * this.size;
        this.z = z * this.size;
        this.valid = true;
        this.index = index;
        this.priority = priority;
    }
}
