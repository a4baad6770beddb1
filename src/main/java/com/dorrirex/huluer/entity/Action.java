/*
 * Action holds no state of its own; it only namespaces the nested data types. A Step has a name
 * and a list of Items, and each Item has a name and an int ca.
 */
package com.dorrirex.huluer.entity;

import java.util.List;

public class Action {

	public static class Step {

		/**
		 * Public, with a getter but no setter, so it is filled by direct field access.
		 */
		public String name;
		private List<Item> items;

		public String getName() {
			return name;
		}

		public List<Item> getItems() {
			return items;
		}

		public void setItems(List<Item> items) {
			this.items = items;
		}

		public static class Item {

			private String name;
			private int ca;

			public String getName() {
				return name;
			}

			public void setName(String name) {
				this.name = name;
			}

			public int getCa() {
				return ca;
			}

			public void setCa(int ca) {
				this.ca = ca;
			}
		}
	}
}
