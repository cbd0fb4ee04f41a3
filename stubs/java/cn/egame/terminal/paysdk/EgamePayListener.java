// Stand-in for the China Telecom Egame payment SDK: the listener that EgamePay answers.
package cn.egame.terminal.paysdk;

public interface EgamePayListener {
	void paySuccess(String alias);

	void payFailed(String alias, int errorCode);

	void payCancel(String alias);
}
