/**
 * One row of an OptionMenu. type 0 is a plain row, 1 an on/off value, 2 the sound mode, 3 a
 * percentage, 4 a help topic whose hint is the text resource to open, 5 a text value.
 */
class MenuItem
{
	String label;
	int type;
	boolean checked;
	String hint;
	boolean boolValue;
	int intValue;
	String textValue;

	/**
	 * Sets only the label, type and checked flag; hint and the value fields keep whatever an
	 * earlier use of this item left in them.
	 */
	void setItem(String label, int type, boolean checked)
	{
		this.label = label;
		this.type = type;
		this.checked = checked;
	}

	void setItem(String label, int type, boolean checked, int value)
	{
		setItem(label, type, checked);
		setValue(value);
	}

	/**
	 * The boolean value goes to boolValue through setChecked, not to checked.
	 */
	void setItem(String label, int type, boolean checked, boolean value)
	{
		setItem(label, type, checked);
		setChecked(value);
	}

	void setItem(String label, int type, boolean checked, String hint)
	{
		setItem(label, type, checked);
		this.hint = hint;
	}

	void setValue(int value)
	{
		this.intValue = value;
	}

	void setChecked(boolean value)
	{
		this.boolValue = value;
	}
}
