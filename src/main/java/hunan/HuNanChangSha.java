/*
 * Plays one seat of Changsha mahjong as a bot over a Taurus client. Server messages fill the hand:
 * cardInHead adds the dealt list and getCard adds each drawn card. actionCard answers the offered
 * actions (win, kongs, chow, pong) and outCard chooses and sends a discard. Each instance keeps
 * its own hand, discard history and chow, pong and kong lists, hands them to ChangShaSuanFaTest
 * for checks and scoring, and updates them only after a choice is sent. Cards are integers whose
 * hundreds digit is the suit and whose last two digits are the rank, and every reply carries the
 * static session and token shared by all instances.
 */
package hunan;

import com.game.Util;
import com.taurus.core.entity.ITArray;
import com.taurus.core.entity.ITObject;
import com.taurus.core.entity.TArray;
import com.taurus.core.entity.TObject;
import com.taurus.core.plugin.database.DataBase;
import com.taurus.core.plugin.redis.Redis;
import com.taurus.core.util.StringUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import redis.clients.jedis.Jedis;

import taurus.client.Message;
import taurus.client.TaurusClient;
import taurus.util.CardUtil;
import taurus.util.ChangShaSuanFaTest;
import taurus.util.ChangshaWinSplitCard;

public class HuNanChangSha {
	// 桌面上的牌
	public static int changShaCard = 0;

	public static boolean isTinChi = false;

	public static boolean isTinPeng = false;

	//摸到的杠牌牌
	private List<Integer> changShaCardInhandgang = new ArrayList<Integer>();

	// 出过的牌
	private List<Integer> changShachuguopai = new ArrayList<Integer>();

	// 玩家手上的牌
	private List<Integer> changShaCardInhand = new ArrayList<Integer>();

	// 每个人过牌的数量
	private Map<Integer, Integer> chuGuoPainum = new HashMap<>();

	/**
	 * Each kong taken adds four copies of its card here, whether the hand gave up one, three or
	 * four copies.
	 */
	private List<Integer> gangdepai=new ArrayList<>();
	
	/**
	 * Holds three copies of the ponged card per pong. The chow list beside it holds the claimed
	 * card followed by the two opcard values.
	 */
	private List<Integer> pongGroup = new ArrayList<>();//碰牌的组 三张要放在一起
	private List<Integer> chowGroup = new ArrayList<>();//吃牌的组 三张要放在一起
	public static int seat = 0;
	/**
	 * Joined with the token as "session,token" into the session field of every reply sent by this
	 * class.
	 */
	public static String session="";
	public static String token="";
	/**
	 * Shared by all instances, so the drawnCards value that getCard writes on it is also shared.
	 */
	private static ChangShaSuanFaTest changShaSuanFaTest = new ChangShaSuanFaTest();
	
	/**
	 * Returns the live list rather than a copy, so a caller that changes it changes this player's
	 * kong record; the getters below work the same way.
	 */
	public List<Integer> getgangdepai() {
		return gangdepai;
	}
	
	public List<Integer> getchangShaCardInhandgang() {
		return changShaCardInhandgang;
	}
	
	public List<Integer>  getpongGroup(){
		return pongGroup;
	}
	
	public List<Integer>  getchowGroup(){
		return chowGroup;
	}
	
	public List<Integer> getChangShaCardInhand() {
		return changShaCardInhand;
	}

	public List<Integer> getChuGuoCardInhand() {
		return changShachuguopai;
	}

	public Map<Integer, Integer> getChuGuoPainum() {
		return chuGuoPainum;
	}

	// 摸牌
	public static String drawCard(String command, Message message) {
		if (command.equalsIgnoreCase("812")) {
			ITObject param = message.param;
			if (param == null) {
				return null;
			} else {
				changShaCard = param.getInt("card");
			}
		}
		return null;
	}

	/**
	 * On command "819" the "card" value is appended to this hand and stored on the shared
	 * algorithm object, but only when the message carries a "player" field.
	 */
	public  String getCard(String command, Message message,TaurusClient client,Map<String, Object> mapclient) {
		if (command.equalsIgnoreCase("819")) {
			ITObject param = message.param;
			if (param == null) {
				return null;
			} else {
				// A pooled Redis connection is taken for each 819 message and closed once the
				// player branch finishes.
				Jedis jedis2 = Redis.use("group1_db2").getJedis();
				 if(param.getInt("player")!=null) {
					Integer player=param.getInt("player");
					int drawnCard = param.getInt("card");
					changShaSuanFaTest.drawnCards=drawnCard;
					changShaCardInhand.add(drawnCard);
					if(jedis2.hget("{robortInfo}:" + player,"circleId")!=null&&jedis2.hget("{robortInfo}:" + player,"pid")!=null) {
					String circleId =jedis2.hget("{robortInfo}:" + player,"circleId");
					String pid = jedis2.hget("{robortInfo}:" + player, "pid");
					String getStart="g{" + circleId + "}:play:"+pid;
					if(!pid.equals("0")) {
					}
					}
				 }
				jedis2.close();
			}
		}
		return null;
	}

	public boolean shouldPong(int proposedCard) {
		// Delegates to the algorithm with the current hand; it reads the hand and does not remove
		// anything from it.
		return changShaSuanFaTest.shouldPong(proposedCard,changShaCardInhand);
	}

	public boolean shouldChow(int proposedCard) {
		return changShaSuanFaTest.shouldChow(proposedCard,changShaCardInhand);
	}

	// 手牌的存放与整理
	public String cardInHead(String command, Message message, TaurusClient taurusClient) {
		if (command.equalsIgnoreCase("811")) {
			ITObject param = message.param;
			if (param == null) {
				return null;
			} else {
				ITArray cardList = param.getTArray("card_list");
				for (int i = 0; i < cardList.size(); i++) {
					changShaCardInhand.add(cardList.getInt(i));
				}
				
				System.out.println("changShaCardInhand" + changShaCardInhand);
			}
		}
		return null;
	}

	    /**
	     * Tallies the hand into a grid indexed by suit minus one and by rank. For example, 209
	     * increments counts[1][9] and 104 increments counts[0][4]. Column 0 is never filled, card
	     * 0 is skipped, and a suit above 5 or a rank above 9 would throw
	     * ArrayIndexOutOfBoundsException.
	     */
	    public static int[][] countTiles(List<Integer> cardInHand) {
	        int[][] counts = new int[5][10]; // 5行10列，用于统计不同花色和点数的牌的数量
	        // 遍历手牌，统计不同花色和点数的牌的数量
	        for (Integer card : cardInHand) {
	        	if(card==0) {
	        		continue;
	        	}
	            counts[(card / 100) - 1][card % 100]++;
	        }
	        return counts;
	    }
	    
	    // 是否是将牌
	    public static boolean isJiangPai(int card) {
	    	if(card%100!=2&&card%100!=5&&card%100!=8) {
	    		return false;
	    	}
	    	return true;
	    }
	    
	    //检查手牌中有几对将牌
	    public static int checkduijiang(List<Integer> cardInHand) {
	        Map<Integer, Integer> countMap = new HashMap<>();
	        for (Integer i : cardInHand) {
	            countMap.put(i, countMap.getOrDefault(i, 0) + 1);
	        }
	        int jiangnum=0;
	        for (int key : countMap.keySet()) {
	        	if (isJiangPai(key) && countMap.get(key) >= 2) {
	        		jiangnum=jiangnum+1;
	        	}
	        }
	        return jiangnum;
	    }

	// 操作牌
	public String actionCard(ITObject param, TaurusClient client) {
		ITArray tipList = param.getTArray("tip_list");

		ITObject params = TObject.newInstance();
		int card=0;
		// A copy of the hand taken before any mutation, so scoring and later checks all see the
		// hand as it was when the tips arrived.
		List<Integer> yupanhandcard = new ArrayList<>(); // 中间过程用的手牌
		yupanhandcard.addAll(changShaCardInhand);
		List<Integer> shifoutingpai =ChangShaSuanFaTest.handscardshifoutingpai(changShaCardInhand,chowGroup,pongGroup,gangdepai);
		boolean beforelisten=false;
		System.out.println("shifoutingpai"+shifoutingpai);
		// A non-empty result from handscardshifoutingpai sets beforelisten, which later forces a
		// pass in the kong fallback and feeds both evaluators.
		if(shifoutingpai.size()>0) {
			beforelisten=true;
		}
		
		System.out.println("beforelisten"+beforelisten);
		// This pass runs over all tips before any other stage, so a type 6 tip wins over every
		// other offer.
		for (int i = 0; i < tipList.size(); i++) {
			TObject tip = (TObject) tipList.get(i).getObject();
			int type = tip.getInt("type");
			int id = tip.getInt("id");
			if (type == 6) { // 胡牌不存在其他选择，直接点胡
				params.putString("session", session + "," + token);
				params.putInt("qi", 0);
				params.putInt("id", id);
				client.send("612", params, response -> {
				});
				return "胡牌";
			}
		}
		
		for (int i = 0; i < tipList.size(); i++) {
			TObject tip = (TObject) tipList.get(i).getObject();
			int type = tip.getInt("type");
			int id = tip.getInt("id");
			int weight = tip.getInt("weight");
			card=tip.getInt("card");
			// Only kong types with weight 4 are handled here, and the first one found decides the
			// reply. The hand copy loses 3 copies for type 3, 4 for type 4 and 1 for type 5, and
			// readiness is checked again on what is left.
			if ((type == 5 || type == 3 ||type==4) && weight == 4) {
					List<Integer> handAfterKong = new ArrayList<>();
					handAfterKong.addAll(changShaCardInhand);
					if(type==3) {
						Util.removeCard(handAfterKong, card, 3);
						List<Integer> shifoutingpai3 =ChangShaSuanFaTest.handscardshifoutingpai(handAfterKong,chowGroup,pongGroup,gangdepai);
						System.out.println(shifoutingpai3);
						if(shifoutingpai3.size()>0) {
							// The waits are counted against this player's own hand plus own
							// discards; a count of 0 makes the bot decline even though the hand
							// stays ready.
							List<Integer> allList=new ArrayList<Integer>();
							allList.addAll(changShaCardInhand);
							allList.addAll(changShachuguopai);
							int jutingnum=ChangShaSuanFaTest.getTingPainum(shifoutingpai3, allList);
							if(jutingnum==0) {
								params.putString("session", session + "," + token);
								params.putInt("qi", 0);
								params.putInt("id", 0);
								client.send("612", params, response -> {
								});
								return "不开杠";
							}
							// The real hand and the kong list are changed only after the check
							// passes, so a declined kong leaves state untouched.
							Util.removeCard(changShaCardInhand, card, 3);
							gangdepai.add(card);
							gangdepai.add(card);
							gangdepai.add(card);
							gangdepai.add(card);
							params.putString("session", session + "," + token);
							params.putInt("qi", 0);
							params.putInt("id", id);
							client.send("612", params, response -> {
							});
							return "开杠";
						}else {
							params.putString("session", session + "," + token);
							params.putInt("qi", 0);
							params.putInt("id", 0);
							client.send("612", params, response -> {
							});
							return "不开杠";
						}
					}else if(type==4) {
						Util.removeCard(handAfterKong, card, 4);
						List<Integer> shifoutingpai4 =ChangShaSuanFaTest.handscardshifoutingpai(handAfterKong,chowGroup,pongGroup,gangdepai);
						if(shifoutingpai4.size()>0) {
							List<Integer> allList=new ArrayList<Integer>();
							allList.addAll(changShaCardInhand);
							allList.addAll(changShachuguopai);
							int jutingnum=ChangShaSuanFaTest.getTingPainum(shifoutingpai4, allList);
							if(jutingnum==0) {
								params.putString("session", session + "," + token);
								params.putInt("qi", 0);
								params.putInt("id", 0);
								client.send("612", params, response -> {
								});
								return "不开杠";
							}
							Util.removeCard(changShaCardInhand, card, 4);
							gangdepai.add(card);
							gangdepai.add(card);
							gangdepai.add(card);
							gangdepai.add(card);
							params.putString("session", session + "," + token);
							params.putInt("qi", 0);
							params.putInt("id", id);
							client.send("612", params, response -> {
							});
							return "开杠";
						}else {
							params.putString("session", session + "," + token);
							params.putInt("qi", 0);
							params.putInt("id", 0);
							client.send("612", params, response -> {
							});
							return "不开杠";
						}
						
					}else if(type==5) {
						Util.removeCard(handAfterKong, card, 1);
						List<Integer> shifoutingpai5 =ChangShaSuanFaTest.handscardshifoutingpai(handAfterKong,chowGroup,pongGroup,gangdepai);
						if(shifoutingpai5.size()>0) {
							List<Integer> allList=new ArrayList<Integer>();
							allList.addAll(changShaCardInhand);
							allList.addAll(changShachuguopai);
							int jutingnum=ChangShaSuanFaTest.getTingPainum(shifoutingpai5, allList);
							if(jutingnum==0) {
								params.putString("session", session + "," + token);
								params.putInt("qi", 0);
								params.putInt("id", 0);
								client.send("612", params, response -> {
								});
								return "不开杠";
							}
							Util.removeCard(changShaCardInhand, card, 1);
							gangdepai.add(card);
							gangdepai.add(card);
							gangdepai.add(card);
							gangdepai.add(card);
							params.putString("session", session + "," + token);
							params.putInt("qi", 0);
							params.putInt("id", id);
							client.send("612", params, response -> {
							});
							return "开杠";
						}else {
							params.putString("session", session + "," + token);
							params.putInt("qi", 0);
							params.putInt("id", 0);
							client.send("612", params, response -> {
							});
							return "不开杠";
						}
					}
			} 
		}
		
		
		
		// Computed on the untouched copy. It is overridden to 5 when that copy holds exactly 13
		// cards and beforelisten is set.
		int beforeIsDahu=ChangShaSuanFaTest.checkDahu(yupanhandcard,chowGroup,pongGroup,gangdepai);
		System.out.println("bef:"+beforeIsDahu);
		if(yupanhandcard.size()==13&&beforelisten) {
			beforeIsDahu=5;
		}
		// Stays empty and is passed as-is to both evaluators.
		List<Integer> allSeeCard = new ArrayList<Integer>();
		Map<Integer, ITObject> pingfenResult = new HashMap<>();// 每个操作的评分情况
		Map<Integer, ITObject> idObject = new HashMap<>();

		for (int i = 0; i < tipList.size(); i++) {
			TObject tip = (TObject) tipList.get(i).getObject();
			int type = tip.getInt("type");
			int id = tip.getInt("id");
			int weight = tip.getInt("weight");
			card=tip.getInt("card");
			ITArray opcard = tip.getTArray("opcard");
			if (type == 6) { // 胡牌不存在其他选择，直接点胡
				params.putString("session", session + "," + token);
				params.putInt("qi", 0);
				params.putInt("id", id);
				client.send("612", params, response -> {
				});
				return "胡牌";
			}
			ITObject score = new TObject();

			// Only chow and pong get a score. Other types keep an empty object, so they never
			// enter pingfenResult but are still recorded in idObject.
			switch (type) {
			case 1:
				score = changShaSuanFaTest.pingguChi(beforelisten,card,opcard, yupanhandcard, beforeIsDahu, allSeeCard,chowGroup,pongGroup,gangdepai,changShachuguopai);// 评估吃
				break;
			case 2:
				score = changShaSuanFaTest.pingguPeng(beforelisten,card,opcard, yupanhandcard, beforeIsDahu, allSeeCard,chowGroup,pongGroup,gangdepai,changShachuguopai);// 评估碰
				break;
			default:
				break;
			}

			if (score.size() > 0) {
				pingfenResult.put(id, score);
			}

			ITObject offer = new TObject();
			offer.putInt("weight", weight);
			offer.putInt("type", type);
			offer.putTArray("opcard", opcard);
			// Keyed by tip id, so a later tip with the same id replaces the earlier one.
			idObject.put(id, offer);

		}
		System.out.println(pingfenResult);

		if (pingfenResult.size() > 0) {
			// suanfen picks the winning id among the scored tips; a result of 0 is answered as a
			// pass with nothing changed.
			int chosenId = changShaSuanFaTest.suanfen(pingfenResult); //取得哪个id获胜
			System.out.println("changeid:"+chosenId);
			
			if(chosenId==0) {
				params.putString("session", session + "," + token);
				params.putInt("qi", 0);
				params.putInt("id", 0);
				client.send("612", params, response -> {
				});
				return null;
			}
			
			for (Map.Entry<Integer, ITObject> entry : idObject.entrySet()) {// 看具体操作什么牌，从手牌删除并记入吃碰组
				if (entry.getKey() == chosenId) {
					ITObject chosen = entry.getValue();
					System.out.println("tmp ++++++++++=  " + chosen);
					// For a pong, two copies of opcard[0] are removed once per opcard entry, and
					// three copies go into pongGroup.
					if(chosen.getInt("type")==2) {
						ITArray outcards = chosen.getTArray("opcard");
						for (int i = 0; i < outcards.size(); i++) {
							Util.removeCard(changShaCardInhand, outcards.getInt(0), 2);
						}
						pongGroup.add(outcards.getInt(0));
						pongGroup.add(outcards.getInt(0));
						pongGroup.add(outcards.getInt(0));
					}else if(chosen.getInt("type")==1) {
						ITArray outcards = chosen.getTArray("opcard");
						for (int i = 0; i < outcards.size(); i++) {
							Util.removeCard(changShaCardInhand, outcards.getInt(i), 1);
						}
						System.out.println("判断吃 +++++++++"+card);
						System.out.println("判断吃 ==========" +  outcards);
						chowGroup.add(card);
						chowGroup.add(outcards.getInt(0));
						chowGroup.add(outcards.getInt(1));
					}
				}
			}
			

			params.putString("session", session + "," + token);
			params.putInt("qi", 0);
			params.putInt("id", chosenId);
			client.send("612", params, response -> {
			});
			return null;

		}else {
			// Reached when no chow or pong was scored. An empty tip_list skips this loop and falls
			// through to the pass at the end.
			for (int i = 0; i < tipList.size(); i++) {
				TObject tip = (TObject) tipList.get(i).getObject();
				int type = tip.getInt("type");
				int id = tip.getInt("id");
				int weight = tip.getInt("weight");
				card=tip.getInt("card");

				// 比较补杠前后手牌的普胡拆分情况
				
				Map<String,Object> map = new HashMap<>();
				List<Integer> tmpChangSch = new ArrayList<>();
				tmpChangSch.addAll(yupanhandcard);
				// Splits the hand before and after removing the kong copies, filling map and map2
				// so their remainingMelds entries can be compared.
				ChangshaWinSplitCard.checkNormalHu(tmpChangSch, map);
				System.out.println("要不要补map:"+map);
				Map<String,Object> map2 = new HashMap<>();
			    List<Integer> tmpChangSch2 = new ArrayList<>();
			    tmpChangSch2.addAll(yupanhandcard);
			    if(type == 3){
					Util.removeCard(tmpChangSch2, card, 3);
				}else if(type == 4){
					Util.removeCard(tmpChangSch2, card, 4);
				}else if(type == 5){
					Util.removeCard(tmpChangSch2, card, 1);
				}
				ChangshaWinSplitCard.checkNormalHu(tmpChangSch2, map2);
				System.out.println("要不要补map2:"+map2);
				System.out.println(yupanhandcard);
				// Once the hand was ready before the offer, the first tip examined here is
				// answered with a pass.
				if(beforelisten) {//之前有听
						System.out.println("b补");
						params.putString("session", session + "," + token);
						params.putInt("qi", 0);
						params.putInt("id", 0);
						client.send("612", params, response -> {
						});
						return null;
				} 
				Map<Integer, List<Integer>> afterDahuOpbg = ChangShaSuanFaTest.quyizhangDahuTingPai(yupanhandcard, chowGroup, pongGroup, gangdepai); //哪几张可以听打胡
				Map<Integer, List<Integer>> afterOpbg = ChangShaSuanFaTest.quyizhangTingPai(yupanhandcard);
				// 暗杠时，若去一张牌后能听牌（大胡或普胡），则不杠
				
				if(type==4&&(afterDahuOpbg.size() > 0 || afterOpbg.size() > 0)){
					System.out.println("bs补");
					params.putString("session", session + "," + token);
					params.putInt("qi", 0);
					params.putInt("id", 0);
					client.send("612", params, response -> {
					});
					return null;
				}
				
				// Only weight 3 offers on a hand that split successfully reach this block. If the
				// split after the kong fails, the kong is taken at once.
				if (map.size() > 0 && weight == 3) {
					if (map2.size() > 0) {
						// 比较补之前和补之后剩余的面子数
						if (Integer.parseInt(map2.get("remainingMelds").toString()) > Integer
								.parseInt(map.get("remainingMelds").toString())
								&& Integer.parseInt(map.get("remainingMelds").toString()) <= 2) {
							System.out.println("b补");
							params.putString("session", session + "," + token);
							params.putInt("qi", 0);
							params.putInt("id", 0);
							client.send("612", params, response -> {
							});
							return null;
						}
						// Even when the meld count allows the kong, a positive checkDahu result on
						// the original hand makes the bot pass instead.
						int dh=ChangShaSuanFaTest.checkDahu(yupanhandcard,chowGroup,pongGroup,gangdepai);
						if(dh>0) {
							System.out.println("不补");
							params.putString("session", session + "," + token);
							params.putInt("qi", 0);
							params.putInt("id", 0);
							client.send("612", params, response -> {
							});
							return null;
						}
						System.out.println("补");
						params.putString("session", session + "," + token);
						params.putInt("qi", 0);
						params.putInt("id", id);
						if(type==3) {
							Util.removeCard(changShaCardInhand, card, 3);
							gangdepai.add(card);
							gangdepai.add(card);
							gangdepai.add(card);
							gangdepai.add(card);
						}
						if(type==4) {
							Util.removeCard(changShaCardInhand, card, 4);
							gangdepai.add(card);
							gangdepai.add(card);
							gangdepai.add(card);
							gangdepai.add(card);
						}
						if(type==5) {
							Util.removeCard(changShaCardInhand, card, 1);
							gangdepai.add(card);
							gangdepai.add(card);
							gangdepai.add(card);
							gangdepai.add(card);
						}
						
						client.send("612", params, response -> {
						});

						return null;
					}
					
					params.putString("session", session + "," + token);
					params.putInt("qi", 0);
					params.putInt("id", id);
					if(type==3) {
						Util.removeCard(changShaCardInhand, card, 3);
						gangdepai.add(card);
						gangdepai.add(card);
						gangdepai.add(card);
						gangdepai.add(card);
					}
					if(type==4) {
						Util.removeCard(changShaCardInhand, card, 4);
						gangdepai.add(card);
						gangdepai.add(card);
						gangdepai.add(card);
						gangdepai.add(card);
					}
					if(type==5) {
						Util.removeCard(changShaCardInhand, card, 1);
						gangdepai.add(card);
						gangdepai.add(card);
						gangdepai.add(card);
						gangdepai.add(card);
					}
					client.send("612", params, response -> {
					});
					return null;

				}

			}	
		}
				
		
		// Default pass, sent when no earlier stage returned.
		params.putString("session", session + "," + token);
		params.putInt("qi", 0);
		params.putInt("id", 0);
		client.send("612", params, response -> {
		});

		return null;

	}

	// 操作牌
	public String actionCardBak2(ITObject param, TaurusClient client) {
		ITArray tipList = param.getTArray("tip_list");
		boolean chiflag = false;
		boolean pengflag = false;
		boolean bupai = false;
		boolean minggang = false;
		boolean angang = false;
		boolean penggang = false;

		int card=0;
		ITObject params = TObject.newInstance();
		for (int i = 0; i < tipList.size(); i++) {
			TObject tip = (TObject) tipList.get(i).getObject();
			int type = tip.getInt("type");
			int id = tip.getInt("id");
			int weight = tip.getInt("weight");
			card=tip.getInt("card");
			if (type == 6) { // 胡牌不存在其他选择，直接点胡
				params.putString("session", session + "," + token);
				params.putInt("qi", 0);
				params.putInt("id", id);
				client.send("612", params, response -> {
				});
				return "胡牌";
			}
			if (type == 1) {
				chiflag = true;
			}
			if (type == 2) {
				pengflag = true;
			}
			if (type == 3 && weight == 3) {
				bupai = true;
			}
			if (type == 3 && weight == 4) {
				minggang = true;
			}

			if (type == 5) {
				penggang = true;
			}
		}

		return null;
	}
	
	

	/**
	 * Builds a new list without any copy of card. The Integer is unboxed, so values are compared,
	 * and [203,203,205] with 203 gives [205].
	 */
	public static List<Integer> getOtherCards1(List<Integer> integers, int card) {

		List<Integer> result = new ArrayList<>();
		for (Integer num : integers) {
			if (num != card) {
				result.add(num);
			}
		}
		return result;
	}


	/**
	 * Returns true when no suit has nine or more cards. Otherwise the first such suit the HashMap
	 * yields decides: with ten suit-2 cards, opcard3 203 gives true and 104 gives false.
	 */
	public static boolean isAllSameSuitgang(List<Integer> handCards,  int opcard3) {
		Map<Integer, Integer> suitCountMap = new HashMap<>();

		// 计算每种花色的牌数量
		for (Integer card : handCards) {
			int suit = card / 100; // 获取花色
			suitCountMap.put(suit, suitCountMap.getOrDefault(suit, 0) + 1);
		}

		// 判断是否有9张或以上的同花色牌
		for (Map.Entry<Integer, Integer> entry : suitCountMap.entrySet()) {
			int suit = entry.getKey();
			int count = entry.getValue();
			if (count >= 9) {
				// 如果有9张或以上同花色的牌，则判断是否与杠牌相同花色
				int gangSuit = opcard3 / 100; // 获取杠牌的花色
				if (suit == gangSuit) {
					return true;
				}
				return false;
			}
		}
		// 如果没有9张或以上同花色的牌，直接返回true
		return true;
	}

	// 玩家换牌换位置
	public static String changePlayer(String command, Message message) {
		if (command.equalsIgnoreCase("820")) {
			ITObject param = message.param;
			if (param == null) {
				return null;
			}
		}
		return null;
	}

	// 出牌
	public String outCard(TaurusClient client, Map<Integer, List<Integer>> playerOutcardsMap, Map<Integer, List<Integer>> playerchisMap, Map<Integer, List<Integer>> playerpengsMap,Map<Integer, List<Integer>> playermingsMap,Map<Integer, List<Integer>> playerzisMap) {
		List<Integer> resultList = new ArrayList<>();
		for(List<Integer> cards : playerOutcardsMap.values()){
			resultList.addAll(cards);
		}
		for(List<Integer> chis : playerchisMap.values()){
			resultList.addAll(chis);
		}

		for(List<Integer> pengs : playerpengsMap.values()){
			resultList.addAll(pengs);
		}

		for(List<Integer> minggangs : playermingsMap.values()){
			resultList.addAll(minggangs);
		}

		for(List<Integer> zigang : playerzisMap.values()){
			resultList.addAll(zigang);
		}

		String changShaOutCard = changShaSuanFaTest.outCardSuanFa(changShaCardInhand,pongGroup,chowGroup,gangdepai,resultList);
		ITObject params = TObject.newInstance();
		int cardToOut;
		if(StringUtil.isNotEmpty(changShaOutCard)) {
			cardToOut=Integer.parseInt(changShaOutCard);
		}else {
			cardToOut=changShaCardInhand.get(0);
		}
		params.putInt("card", cardToOut);
		// The discard history is sent only when it has at least one card, and is read before the
		// new discard is appended.
		int outCountBefore = changShachuguopai.size();
		if (outCountBefore >= 1) {
			List<Integer> cardsToSend = changShachuguopai.subList(0, outCountBefore);
			params.putTArray("outcard_list", CardUtil.maJiangToTArray(cardsToSend));
		}
		// The hand is converted before the chosen card is removed, and the discard is recorded
		// right after.
		params.putTArray("card_list", CardUtil.maJiangToTArray(changShaCardInhand));
		changShachuguopai.add(cardToOut);
		// Removing by Integer value drops one matching card; remove(int) would instead treat the
		// card as a list index.
		changShaCardInhand.remove(Integer.valueOf(cardToOut));// 从手牌中删除打出的牌
		params.putString("session", session + "," + token);
		client.send("611", params, response -> {
		});
		return null;
	}

	// 删除出过的牌
	public String shanchuchuguopai(ITObject param) {
		if (param == null) {
			return null;
		} else {
			Integer card = param.getInt("card");
			Integer type = param.getInt("type");
			param.getInt("from_seat");
			Integer playerid = param.getInt("playerid");
			String sql = "SELECT id FROM `account` WHERE jiqiren=9998";
			ITArray robotIds;
			try {
				robotIds = DataBase.use().executeQueryByTArray(sql);
				List<Integer> robotIdsList = new ArrayList<Integer>();
				for(int j = 0;j<robotIds.size();j++){
					robotIdsList.add(robotIds.getTObject(j).getInt("id"));
				}
				if (!robotIdsList.contains(playerid)) {
					if ((type == 2 || type == 3 || type == 5 || type == 1)) {
						getChuGuoCardInhand().remove(Integer.valueOf(card));
					}
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Builds an 11-card sample hand and a tip_list holding only a type 1 offer on 203 with opcard
	 * 204 and 205, then prints what actionCard returns.
	 */
	public static void main(String[] args) {
        HuNanChangSha huNanChangSha = new HuNanChangSha();
        ITObject params = TObject.newInstance();
        TaurusClient client = new TaurusClient("203.0.113.10", "10", TaurusClient.ConnectionProtocol.Tcp);
        List<Integer> hand = new ArrayList<>();
      hand.add(209);
      hand.add(209);
      hand.add(209);
      hand.add(208);
      hand.add(208);
      hand.add(207);
      hand.add(207);
      hand.add(206);
      hand.add(205);
      hand.add(104);
      hand.add(104);
      int card = 203;
      huNanChangSha.changShaCardInhand.addAll(hand);
      TArray tiplist = new TArray();
      ITArray opcard = TArray.newInstance();
      opcard.addInt(102);
      TObject tob = new TObject();
      tob.putInt("weight", 3);
      tob.putInt("id", 1);
      tob.putInt("type", 4);
      tob.putInt("card", card);
      tob.putTArray("opcard", opcard);
      ITArray opcard2 = TArray.newInstance();
      opcard2.addInt(107);
      TObject tob2 = new TObject();
      tob2.putInt("weight", 5);
      tob2.putInt("id", 2);
      tob2.putInt("type", 5);
      tob2.putInt("card", card);
      tob2.putTArray("opcard", opcard2);
      ITArray opcard3 = TArray.newInstance();
      opcard3.addInt(204);
      opcard3.addInt(205);
      TObject tob3 = new TObject();
      tob3.putInt("weight", 1);
      tob3.putInt("id", 1);
      tob3.putInt("type", 1);
      tob3.putInt("card", card);
      tob3.putTArray("opcard", opcard3);
      tiplist.addTObject(tob3);


      params.putTArray("tip_list", tiplist);
      System.out.println(params);
      String res = huNanChangSha.actionCard(params, client);
      System.out.println(res);
  }

}
