package studio.priravik.vegetation;

import java.util.Objects;
import java.util.Random;

import studio.priravik.particle.Vec3;
import studio.priravik.match.PartGenerator;
import studio.priravik.generation.pipeline.BlockContext;

/**
 * A PartGenerator for the root of a tree. It accepts only contexts of type "initial_root_coupling", moves them one
 * block down and hands them on to the branch part generator.
 */
final class CouplingRoot implements PartGenerator
{

	private VeinBuilder builder;

	CouplingRoot(VeinBuilder builder)
	{
		this.builder = builder;
	}

	@Override
	public final BlockContext withParams(BlockContext blockContext)
	{
		// Any other type id is rejected before the context is changed, so a context meant for
		// another generator fails loudly instead of being relabelled.
		if (!blockContext.typeId.equals("initial_root_coupling"))
		{
			throw new IllegalArgumentException("invalid coupling id " + blockContext.typeId);
		}

		// The seed mixes the block position with the builder seed, so the same block under the
		// same seed always draws the same random sequence.
		final Random random = new Random(Objects.hash(blockContext.x, blockContext.y, blockContext.z, builder.seed));

		final Vec3 segmentDirection = new Vec3(blockContext.getDouble("directionX"), blockContext.getDouble("directionY"),
			blockContext.getDouble("directionZ"));
		segmentDirection.jitter(random);
		blockContext.putDouble("directionX", segmentDirection.getX());
		blockContext.putDouble("directionY", segmentDirection.getY());
		blockContext.putDouble("directionZ", segmentDirection.getZ());

		// the root starts one block below the given position
		blockContext.setCoordinates(blockContext.x, blockContext.y - 1.0, blockContext.z);
		// The context is changed in place and returned under the branch type id, which hands it on
		// to the branch part generator.
		blockContext.typeId = "branch_part_generator";
		return blockContext;
	}

	@Override
	public final String getName()
	{
		return "initial_root_coupling";
	}

	@Override
	public final String getCategory()
	{
		return "branch_part_generator";
	}

}
