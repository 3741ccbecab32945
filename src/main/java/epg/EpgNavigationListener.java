package epg;

import com.telraren.eitvcloudapi.model.ProgramInfo;

public interface EpgNavigationListener {

    /** 0: the channel list, 1: previous channel, 2: next channel */
    void onEpgButtonClick(int button);

    void onProgramSelected(ProgramInfo program);
}
