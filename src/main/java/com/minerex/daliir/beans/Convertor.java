package com.minerex.daliir.beans;

public class Convertor {

	/* Convert Celsius to Fahrenheit */

	public static float CelsiusToFahrenheit(float celsius) {
		float fahrenheit = 0.0f;
		// celsius * 9 is a float before the divide, so 9/5 never truncates to 1. For example, 100
		// C gives 100 * 9 / 5 + 32 = 212 F.
		fahrenheit = celsius * 9 / 5 + 32;
		return fahrenheit;
	}

	/* Convert Celsius to Kelvin */

	public static float CelsiusToKelvin(float celsius) {
		float kelvin = 0.0f;
		kelvin = celsius + 273.15f;
		return kelvin;
	}

	/* Convert Fahrenheit to Celsius */

	public static float FahrenheitToCelsius(float fahrenheit) {
		float celsius = 0.0f;
		celsius = (fahrenheit - 32) * 5 / 9;
		return celsius;
	}

	/* Convert feet to meter */
	public static float FeetToMeter(float feet) {
		// One metre is 3.28084 feet, so 10 ft gives about 3.048 m.
		return feet / 3.28084f;
	}

	/* Convert Kelvin to Celsius */

	public static float KelvinToCelsius(float kelvin) {
		float celsius = 0.0f;
		celsius = kelvin - 273.15f;
		return celsius;
	}

	/* Convert meter to feet */
	public static float MeterToFeet(float meter) {
		return meter * 3.28084f;
	}

}
