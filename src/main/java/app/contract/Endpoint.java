package app.contract;

/**
 * Joins Invocable and kotlin.Function; declares no members of its own.
 */
public interface Endpoint extends Invocable, kotlin.Function
{
}
