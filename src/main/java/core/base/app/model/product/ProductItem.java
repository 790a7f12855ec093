package core.base.app.model.product;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.Serializable;

/**
 * A product of the member (or the device itself): its serial number, names, picture and when it
 * was registered, read from a server record (SN, ProductName, Model, Type, ImageUrl, RegisterDate).
 */
public class ProductItem implements Serializable {
    public String serialNumber;
    public String productName;
    public String modelName;
    public String typeName;
    public String imageUrl;
    public String registerDate;

    public ProductItem(JsonObject record) {
        serialNumber = text(record, "SN");
        productName = text(record, "ProductName");
        modelName = text(record, "Model");
        typeName = text(record, "Type");
        imageUrl = text(record, "ImageUrl");
        registerDate = text(record, "RegisterDate");
    }

    private static String text(JsonObject record, String key) {
        JsonElement value = record.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }
}
