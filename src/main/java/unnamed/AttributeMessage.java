/*
 * A message holding two strings, a long, a float, a double and a repeated list of nested messages
 * of its own type. A bit field records which scalar fields have been set. The static block builds
 * one shared default instance and registers it with the base class. dispatch hands out that
 * instance, fresh instances, builders or message info on request. Setters set a presence bit and
 * then store the value, clear methods reset both, and the repeated list starts as a shared
 * immutable empty list that is copied into a mutable one before the first add.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class AttributeMessage
		extends GeneratedMessageBase {
	private final static AttributeMessage DEFAULT_INSTANCE;
	private String name = "";
	private String label = "";
	private long count;
	private float ratio;
	private double amount;
	private ProtoList items = ProtoArrayList.EMPTY;
	
	public AttributeMessage() {
	
	}
	
	static {
		DEFAULT_INSTANCE = new AttributeMessage();
		GeneratedMessageBase.registerDefaultInstance(AttributeMessage.class, DEFAULT_INSTANCE);
	}
	
	@Override
	public final Object dispatch(int methodToInvoke) {
		// The code is shifted down by one, so case 2 answers code 3; codes with no case, such as 1
		// and 2, return null.
		switch (methodToInvoke - 1) {
			case 2: {
				Object[] args = {"", "", "", "", "", "", "", AttributeMessage.class};
				AttributeMessage messageLite = DEFAULT_INSTANCE;
				return new GeneratedMessageInfo(messageLite, "",
						args);
			}
			case 3: {
				return new AttributeMessage();
			}
			case 4: {
				return new AttributeMessageBuilder(DEFAULT_INSTANCE);
			}
			case 5: {
				return DEFAULT_INSTANCE;
			}
			case 6: {
				return GeneratedMessageBase.describe(AttributeMessage.class);
			}
		}
		return null;
	}
	
	public final boolean hasName() {
		// Bit 1 marks name as set; label uses 2, count 4, ratio 8 and amount 16.
		return (bitField & 1) != 0;
	}
	
	private int bitField;
	
	public final String getName() {
		return name;
	}
	
	public final void setName(String name) {
		Objects.requireNonNull(name);
		bitField |= 1;
		this.name = name;
	}
	
	
	public final boolean hasLabel() {
		return (bitField & 2) != 0;
	}
	
	public final String getLabel() {
		return label;
	}
	
	public final void setLabel(String label) {
		Objects.requireNonNull(label);
		bitField |= 2;
		this.label = label;
	}
	
	public final void clearLabel() {
		// -3 is ~2 in two's complement, so only the label bit is cleared; clearCount and
		// clearAmount use -5 and -17 the same way.
		bitField &= -3;
		// Resetting to the default instance's value makes getLabel match a fresh message.
		label = AttributeMessage.DEFAULT_INSTANCE.label;
	}
	
	
	public final boolean hasCount() {
		return (bitField & 4) != 0;
	}
	
	public final long getCount() {
		return count;
	}
	
	public final void setCount(long count) {
		bitField |= 4;
		this.count = count;
	}
	
	public final void clearCount() {
		bitField &= -5;
		count = 0L;
	}
	
	
	public final boolean hasRatio() {
		return (bitField & 8) != 0;
	}
	
	public final float getRatio() {
		return ratio;
	}
	
	
	public final boolean hasAmount() {
		return (bitField & 16) != 0;
	}
	
	public final double getAmount() {
		return amount;
	}
	
	public final void setAmount(double amount) {
		bitField |= 16;
		this.amount = amount;
	}
	
	public final void clearAmount() {
		bitField &= -17;
		amount = 0.0D;
	}
	
	public final List getItemsList() {
		return items;
	}
	
	public final int getItemsCount() {
		return items.size();
	}
	
	public final void addItems(AttributeMessage value) {
		ProtoList items = this.items;
		// The shared EMPTY list is not mutable, so the first add swaps in a mutable copy; the
		// capacity asked for is twice the current size, which is 0 when the list is empty.
		if (!((AbstractProtoList) items).isMutable) {
			items = items.mutableCopyWithCapacity(items.size() << 1);
			this.items = items;
		}
		items.add(value);
	}
	
	public final void addAllItems(ArrayList values) {
		ProtoList items = this.items;
		if (!((AbstractProtoList) items).isMutable) {
			items = items.mutableCopyWithCapacity(items.size() << 1);
			this.items = items;
		}
		// Hands the source values and the now mutable target list to the shared helper.
		ProtoCollections.addAll(values, items);
	}
	
	public final void clearItems() {
		// Goes back to the shared immutable empty list rather than clearing in place, so the next
		// add copies again.
		items = ProtoArrayList.EMPTY;
	}
	
	public static AttributeMessageBuilder newBuilder() {
		// Every builder starts from the shared default instance.
		return (AttributeMessageBuilder) DEFAULT_INSTANCE.createBuilder();
	}
}
