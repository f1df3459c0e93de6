/*
 * Dialog that grants one energy for watching a rewarded ad. The button asks AdManager to show the
 * "reward" placement. Only when the callback reports that the ad was both shown and rewarded is
 * the dialog dismissed and 1 energy added through EnergyManager. The window is prepared by
 * BaseDialog.setupWindow before the layout is inflated.
 */
package com.norsalix.game.colorfy.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bongolight.pixelcoloring.R;
import com.norsalix.game.colorfy.core.EnergyManager;
import com.norsalix.game.colorfy.framework.ads.AdManager;

public class AddEnergyDialog extends BaseDialog {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.setupWindow();
        View view =inflater.inflate(R.layout.add_energy_doalog,container);
        view.findViewById(R.id.add_energy_show_reward_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdManager.showReward("reward", "", new AdManager.RewardCallback() {
                    @Override
                    public void onRewardResult(boolean shown, boolean reward) {
                        // If the ad was not shown or gave no reward, nothing is granted and the
                        // dialog stays open so the user can try again.
                        if(shown&&reward){
                            dismissAllowingStateLoss();
                            EnergyManager.getInstance().addEnergy(1);
                        }
                    }
                });
            }
        });
        return view;
    }
}
