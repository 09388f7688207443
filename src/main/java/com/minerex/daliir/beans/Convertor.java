package com.minerex.daliir.beans;

public class Convertor {

	/* Convert Celsius to Fahrenheit */

	public static float CelsiusToFahrenheit(float celsius) {
		// celsius * 9 is a float before the divide, so 9/5 never truncates to 1. For example, 100
		// C gives 100 * 9 / 5 + 32 = 212 F.
		return celsius * 9 / 5 + 32;
	}

	/* Convert Celsius to Kelvin */

	public static float CelsiusToKelvin(float celsius) {
		return celsius + 273.15f;
	}

	/* Convert Fahrenheit to Celsius */

	public static float FahrenheitToCelsius(float fahrenheit) {
		return (fahrenheit - 32) * 5 / 9;
	}

	/* Convert feet to meter */
	public static float FeetToMeter(float feet) {
		// One metre is 3.28084 feet, so 10 ft gives about 3.048 m.
		return feet / 3.28084f;
	}

	/* Convert Kelvin to Celsius */

	public static float KelvinToCelsius(float kelvin) {
		return kelvin - 273.15f;
	}

	/* Convert meter to feet */
	public static float MeterToFeet(float meter) {
		return meter * 3.28084f;
	}

}
