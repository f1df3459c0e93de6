// Stand-in for the ad SDK's express-ad container (net.vallara.ads.base.ContainerView); only its custom-layout builder a_2 is used.
package net.vallara.ads.base;

public class ContainerView {

    /** Custom layout: the layout id and the ids of its title, action, choice, icon and content views. */
    public static class a_2 {
        private final int layoutId;
        private int titleId, actionId, choiceId, iconId, contentId;

        public a_2(int layoutId) {
            this.layoutId = layoutId;
        }

        public a_2 a(int titleId) {
            this.titleId = titleId;
            return this;
        }

        public a_2 b(int actionId) {
            this.actionId = actionId;
            return this;
        }

        public a_2 c(int choiceId) {
            this.choiceId = choiceId;
            return this;
        }

        public a_2 d(int iconId) {
            this.iconId = iconId;
            return this;
        }

        public a_2 f(int contentId) {
            this.contentId = contentId;
            return this;
        }
    }
}
