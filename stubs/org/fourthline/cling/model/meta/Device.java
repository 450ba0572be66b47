/*
 * Stand-in for the Cling UPnP library (org.fourthline.cling), which no package registry serves.
 * Written from the app's callers: only the members they use, plus what the stand-in needs itself.
 */
package org.fourthline.cling.model.meta;

/**
 * A UPnP device as described by its device description: identity, details, icons, services.
 */
public abstract class Device {

    protected DeviceIdentity identity;
    protected DeviceDetails details;
    protected Icon[] icons;

    protected Device(DeviceIdentity identity, DeviceDetails details, Icon[] icons) {
        this.identity = identity;
        this.details = details;
        this.icons = icons != null ? icons : new Icon[0];
    }

    public DeviceIdentity getIdentity() {
        return identity;
    }

    public DeviceDetails getDetails() {
        return details;
    }

    public Icon[] getIcons() {
        return icons;
    }

    public abstract Service[] getServices();

    /**
     * Manufacturer, model name and model number, as far as the description gives them.
     */
    public String getDisplayString() {
        StringBuilder sb = new StringBuilder();
        if (details != null) {
            if (details.getManufacturerDetails() != null && details.getManufacturerDetails().getManufacturer() != null) {
                sb.append(details.getManufacturerDetails().getManufacturer());
            }
            ModelDetails model = details.getModelDetails();
            if (model != null) {
                if (model.getModelName() != null) sb.append(sb.length() > 0 ? " " : "").append(model.getModelName());
                if (model.getModelNumber() != null) sb.append(sb.length() > 0 ? " " : "").append(model.getModelNumber());
            }
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        return "(" + getClass().getSimpleName() + ") " + identity + " " + (details != null ? details.getFriendlyName() : "");
    }
}
