package model;

import java.util.ArrayList;
import java.util.List;

/**
 * The items read from one memory bank.
 */
public class ItemCollection {
    public List<Item> items = new ArrayList<>();
}
