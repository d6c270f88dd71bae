-- The Corona game of the example: it loads the plug-in, hears the SDK's events, logs in and then
-- calls each of the plug-in's functions, printing every event it receives.
local bugo = require "plugin.bugo"

local function listener(name)
    return function(event)
        print("[game] " .. name .. " <- " .. tostring(event.message))
    end
end

bugo.initEventCallback(listener("sdk event"))

bugo.login(function(event)
    print("[game] login <- " .. tostring(event.message))
    bugo.auth(7, listener("auth"))
    bugo.show()
    bugo.show() -- a second tap within 500 ms folds into the first
    bugo.showMarket()
    bugo.rate()
    bugo.call("rate", "{}", listener("call rate"))
    bugo.call("no_such_key", "{}", listener("call no_such_key"))
end)
