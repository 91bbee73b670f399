package com.talsato.pojo;

/**
 * One entry of the vitals menu: its label, selected and normal icons, a "y"/"n" selection flag,
 * the type sent to the server and the display name.
 */
public class VitalTypes {
    private String productName, isSelected, type, name;
    private int selectedImage, productImage;

    public VitalTypes(String productName, int selectedImage, int productImage, String isSelected, String type, String name) {
        this.productName = productName;
        this.selectedImage = selectedImage;
        this.productImage = productImage;
        this.isSelected = isSelected;
        this.type = type;
        this.name = name;
    }

    public String getProductName() {
        return productName;
    }

    public int getSelectedImage() {
        return selectedImage;
    }

    public int getProductImage() {
        return productImage;
    }

    public String getIsSelected() {
        return isSelected;
    }

    public void setIsSelected(String isSelected) {
        this.isSelected = isSelected;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }
}
