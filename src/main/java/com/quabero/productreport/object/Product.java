package com.quabero.productreport.object;

import java.io.Serializable;

/**
 * A product of the list, or an entry of the report: there id is the id of the product that it
 * came from. Serializable, as it travels in intents.
 */
public class Product implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private String name = "";
	private String number = "";
	private int quantity;
	private double price;

	public Product() {
	}

	public Product(int id, String name, double price, String number) {
		this.id = id;
		this.name = name;
		this.price = price;
		this.number = number;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	/**
	 * @return the whole number that text holds, or -1 where it holds none that an int takes, so
	 * that the quantity checks fail on it
	 */
	public static int parseQuantity(String text) {
		try {
			return Integer.valueOf(text);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/**
	 * @return the number that text holds, or -1 where it holds none, so that the price checks
	 * fail on it
	 */
	public static double parsePrice(String text) {
		try {
			return Double.valueOf(text);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/**
	 * @return quantity times price
	 */
	public double getSum() {
		return quantity * price;
	}
}
