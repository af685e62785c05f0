/*
 * Pairs a list of circles with a list of dishes. The lists are stored by reference, so later
 * changes to them show through the getters. Both stay null until set.
 */
package cn.garmevio.foodcamera.find_restaurant.bean;

import java.util.ArrayList;

/**
 * The circles and dishes of hot_info.php.
 */
public class List_Circles_Dishs {
	private ArrayList<Circle> circles;
	private ArrayList<Dish> dishs;

	public void setCircles(ArrayList<Circle> circles) {
		this.circles = circles;
	}

	public void setDishs(ArrayList<Dish> dishs) {
		this.dishs = dishs;
	}

	public ArrayList<Circle> getCircles() {
		return circles;
	}

	public ArrayList<Dish> getDishs() {
		return dishs;
	}
}
