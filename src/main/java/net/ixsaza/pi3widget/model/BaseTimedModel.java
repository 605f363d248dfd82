package net.ixsaza.pi3widget.model;

/**
 * An item with a start and an end in time: an event instance or a task.
 */
public abstract class BaseTimedModel extends BaseModel {

	@Override
	public abstract long getStartMillis();

	public abstract long getEndMillis();

	/** Whether the item is drawn in the all-day part rather than at its times. */
	public abstract boolean drawAsAllDay();
}
