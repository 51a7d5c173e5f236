/*
 * Receives the count, time and mean time reported after each generated chunk.
 */
package studio.priravik.generation.api;

public interface ChunkGenerationListener {

    void onChunkGeneration(int chunkX, int chunkZ, int generatedCount, long nanos, double averageNanos);
}
