package app.contract;

/**
 * Both a Source and a Chain; adds no members of its own.
 */
public interface Shape extends Source, Chain
{
}
