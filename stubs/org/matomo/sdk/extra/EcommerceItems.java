// Stand-in for the Matomo Android SDK's EcommerceItems (org.matomo.sdk:tracker), which no registry serves here.
package org.matomo.sdk.extra;

import java.util.ArrayList;
import java.util.List;

public class EcommerceItems
{
	public final List<Item> items = new ArrayList<>();

	public void addItem(Item item)
	{
		// Items with the same sku are all kept here; the SDK keeps only the last.
		items.add(item);
	}

	public static class Item
	{
		public final String sku;
		public String name;
		public int price;
		public int quantity;

		public Item(String sku)
		{
			this.sku = sku;
		}

		public Item name(String name)
		{
			this.name = name;
			return this;
		}

		public Item price(int price)
		{
			this.price = price;
			return this;
		}

		public Item quantity(int quantity)
		{
			this.quantity = quantity;
			return this;
		}
	}
}
