/*
 * Callback given each cell's value with its x, y, z coordinates by forEachCell.
 */
package studio.priravik.schematic;

public interface CellVisitor {
	public void accept( Object o, int x, int y, int z );
}
