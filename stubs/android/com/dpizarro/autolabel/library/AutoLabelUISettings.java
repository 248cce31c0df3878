// Stand-in for the AutoLabelUI library (no registry here serves it): how the labels look.
package com.dpizarro.autolabel.library;

public class AutoLabelUISettings {
    int maxLabels, backgroundResource, textColor, labelPadding, textSize;
    boolean showCross, labelsClickables;

    public static class Builder {
        private final AutoLabelUISettings settings = new AutoLabelUISettings();

        public Builder withMaxLabels(int maxLabels) {
            settings.maxLabels = maxLabels;
            return this;
        }

        public Builder withShowCross(boolean showCross) {
            settings.showCross = showCross;
            return this;
        }

        public Builder withBackgroundResource(int backgroundResource) {
            settings.backgroundResource = backgroundResource;
            return this;
        }

        public Builder withLabelsClickables(boolean labelsClickables) {
            settings.labelsClickables = labelsClickables;
            return this;
        }

        public Builder withTextColor(int textColor) {
            settings.textColor = textColor;
            return this;
        }

        public Builder withLabelPadding(int labelPadding) {
            settings.labelPadding = labelPadding;
            return this;
        }

        public Builder withTextSize(int textSize) {
            settings.textSize = textSize;
            return this;
        }

        public AutoLabelUISettings build() {
            return settings;
        }
    }
}
