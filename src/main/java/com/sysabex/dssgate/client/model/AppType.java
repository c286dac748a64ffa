/*
 * Enumerates client apps, each bound to a numeric service id, a ux name and the file name of an
 * icon used for mail. The values are set once by the constructor and are only read back through
 * getters, since no setters exist.
 */
package com.sysabex.dssgate.client.model;

public enum AppType {
    HESABIM(100211, "uxr-hesabim", "hesabim_mail.jpg"),
    FIZY(284050, "uxr-fizy", "fizy_mail.jpg"),
    DERGILIK(118846, "uxr-dergilik", "dergilik_mail.jpg"),
    TV(361580, "uxr-tv", "tvplus_mail.jpg"),
    GOLLER_CEPTE(138977, "uxr-gollerCepte", "gollerCepte_mail.jpg"),
    BAS_KONUS(432823, "uxr-basKonus", "basKonus_mail.jpg"),
    ENERJI_KESINTI_TAKIP(438876, "uxr-enerjiKesintiTakip", "enerjiKesintiTakip_mail.jpg"),
    ENERJICELL(418053, "uxr-enerjicell", "enerjicell_mail.jpg"),
    FIZY_MEYDAN(999999, "uxr-fizyMeydan", "fizyMeydan_mail.jpg"),
    MOBIL_ASISTAN(439506, "uxr-mobilAsistan", "mobilAsistan_mail.jpg"),
    KOPILOT(414429, "uxr-kopilot", "kopilot_mail.jpg");

    private int serviceId;
    private String mailIconName;
    private String uxName;

    /**
     * The argument order differs from the field order. The second argument is the ux name and the
     * third is the icon file, so HESABIM gets uxName "uxr-hesabim" and mailIconName
     * "hesabim_mail.jpg".
     */
    private AppType(int serviceId, String uxName, String mailIcon) {
        this.serviceId = serviceId;
        this.uxName = uxName;
        this.mailIconName = mailIcon;
    }

    public String getMailIconName() {
        return mailIconName;
    }

    public int getServiceId() {
        return serviceId;
    }

    public String getUxName() {
        return uxName;
    }
}
